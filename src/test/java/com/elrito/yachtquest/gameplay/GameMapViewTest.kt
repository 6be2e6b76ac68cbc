package com.elrito.yachtquest.gameplay

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import com.elrito.yachtquest.data.network.dto.GameZoneDto
import com.elrito.yachtquest.data.network.dto.TickPayloadDto
import com.elrito.yachtquest.data.network.dto.TickPlayerDto
import com.elrito.yachtquest.gameplay.components.GameMapView
import com.elrito.yachtquest.gameplay.components.MapViewController
import com.elrito.yachtquest.gameplay.components.lightenColor
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.osmdroid.views.overlay.Polygon
import org.osmdroid.views.overlay.Polyline
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** What the live map draws from a tick that carries territories and capture lines (the stand-in's carry none). */
@RunWith(RobolectricTestRunner::class)
class GameMapViewTest {
    @get:Rule val rule = createEmptyComposeRule()

    @Test
    fun drawsTerritoryCaptureLineAndTheOwnTrackOutsideTheTerritory() {
        val land = listOf(listOf(59.932, 30.302), listOf(59.932, 30.31), listOf(59.938, 30.31), listOf(59.938, 30.302))
        val line = listOf(listOf(59.935, 30.31), listOf(59.935, 30.315))
        val me = TickPlayerDto("p", "me", "Me", "#CF4148", 0, isSelf = true, territory = listOf(land), captureLine = line, position = listOf(59.935, 30.315))
        // The track runs from inside the own territory out of it: only the part outside is drawn.
        val track = listOf(listOf(59.935, 30.306), listOf(59.935, 30.314))
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent {
            GameMapView(GameZoneDto(59.93, 30.30, 59.94, 30.32), TickPayloadDto("e", "competition", 60, players = listOf(me)),
                localGpsTrack = track, localTrackAlpha = 1f, selfColor = "#CF4148")
        }
        rule.waitForIdle()
        val overlays = MapViewController.mapView!!.overlays
        val territory = overlays.filterIsInstance<Polygon>().single { it.fillPaint.color == lightenColor(Color(0xFFCF4148)).toArgb() }
        assertEquals(land.map { it[0] to it[1] }.toSet(), territory.actualPoints.map { it.latitude to it.longitude }.toSet())
        val lines = overlays.filterIsInstance<Polyline>()
        assertEquals(line, lines.single { it.outlinePaint.color == 0xFFCF4148.toInt() }.actualPoints.map { listOf(it.latitude, it.longitude) })
        val drawnTrack = lines.single { it.outlinePaint.color == Color(0xFFCF4148).copy(alpha = 0.6f).toArgb() }.actualPoints
        assertEquals(30.31, drawnTrack.first().longitude, 1e-9)
        assertEquals(30.314, drawnTrack.last().longitude, 1e-9)
    }
}
