/*
 * Tests, under Robolectric and Compose, what the live game map and its sidebar rows draw. Each
 * test composes GameMapView or ReorderAnimatedRows through show, lets the UI settle with
 * waitForIdle, then reads the osmdroid overlays on MapViewController.mapView or the positions of
 * semantics nodes. Overlays are told apart by paint colour or title: the own track by the player
 * colour at 0.6 alpha, a territory by its lightened fill, a capture line by the opaque player
 * colour. The reorder test turns off the main clock's auto-advance so it can look at a row partway
 * through its slide.
 */
package com.elrito.yachtquest.gameplay

import android.graphics.drawable.BitmapDrawable
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.unit.dp
import com.elrito.yachtquest.TestSupport.show
import com.elrito.yachtquest.data.network.dto.GameZoneDto
import com.elrito.yachtquest.data.network.dto.TickPayloadDto
import com.elrito.yachtquest.data.network.dto.TickPlayerDto
import com.elrito.yachtquest.gameplay.components.GameMapView
import com.elrito.yachtquest.gameplay.components.MapViewController
import com.elrito.yachtquest.gameplay.components.ReorderAnimatedRows
import com.elrito.yachtquest.gameplay.components.lightenColor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.osmdroid.views.overlay.Marker
import org.osmdroid.views.overlay.Polygon
import org.osmdroid.views.overlay.Polyline
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** What the live map and its sidebar draw from a tick that carries territories and capture lines (the stand-in's carry none). */
@RunWith(RobolectricTestRunner::class)
class GameMapViewTest {
    /**
     * The rule launches no activity of its own; it is used here to wait for idle, drive the main
     * clock and find nodes in whatever show puts on screen.
     */
    @get:Rule val rule = createEmptyComposeRule()

    /**
     * Every player position and track point below lies inside these latitude and longitude ranges
     * (59.93–59.94, 30.30–30.32).
     */
    private val zone = GameZoneDto(59.93, 30.30, 59.94, 30.32)

    @Test
    fun ownTrackIsDrawnOnceTheSelfColourIsKnown() {
        // The self colour starts unknown, so the map has nothing to draw the local track in until
        // it is set.
        val colour = mutableStateOf<String?>(null)
        val me = TickPlayerDto("p", "me", "Me", "#CF4148", 0, isSelf = true, position = listOf(59.935, 30.315))
        show {
            GameMapView(zone, TickPayloadDto("e", "competition", 60, players = listOf(me)),
                localGpsTrack = listOf(listOf(59.935, 30.312), listOf(59.935, 30.314)), localTrackAlpha = 1f, selfColor = colour.value)
        }
        rule.waitForIdle()
        // The expected track colour is the player colour at 0.6 alpha as an ARGB int, even though
        // localTrackAlpha is passed as 1f.
        val trackColour = Color(0xFFCF4148).copy(alpha = 0.6f).toArgb()
        // The lambda reads the overlays again on each call, so it reflects the map after each
        // recomposition.
        val tracks = { MapViewController.mapView!!.overlays.filterIsInstance<Polyline>().count { it.outlinePaint.color == trackColour } }
        assertEquals(0, tracks())
        // Writing the state outside composition makes the composed map recompose with the colour
        // on the next idle.
        colour.value = "#CF4148"
        rule.waitForIdle()
        assertEquals(1, tracks())
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun simulatorShipIsCentredInItsShadowedIcon() {
        val bot = TickPlayerDto("b", "bot", "Bot", "#1E88E5", 0, position = listOf(59.935, 30.31), simulator = true)
        show { GameMapView(zone, TickPayloadDto("e", "competition", 60, players = listOf(bot))) }
        rule.waitForIdle()
        // single fails unless exactly one marker carries the title "Bot".
        val marker = MapViewController.mapView!!.overlays.filterIsInstance<Marker>().single { it.title == "Bot" }
        val icon = (marker.icon as BitmapDrawable).bitmap
        // Every pixel is scanned, and only those exactly equal to the opaque player colour are
        // kept as the hull. Shadow and blended edge pixels differ from that colour, so they are
        // left out.
        val hull = (0 until icon.width).flatMap { x -> (0 until icon.height).map { y -> x to y } }
            .filter { (x, y) -> icon.getPixel(x, y) == 0xFF1E88E5.toInt() }
        // The hull's centre is the midpoint of its bounding box, for example (10 + 53) / 2 = 31.5
        // for columns 10 to 53.
        val centreX = (hull.minOf { it.first } + hull.maxOf { it.first }) / 2f
        val centreY = (hull.minOf { it.second } + hull.maxOf { it.second }) / 2f
        // The hull may sit at most 2 px from the bitmap's centre on each axis.
        assertEquals(icon.width / 2f, centreX, 2f)
        assertEquals(icon.height / 2f, centreY, 2f)
    }

    @Test
    fun reorderedRowKeepsSlidingThroughARecomposition() {
        val keys = mutableStateOf(listOf("a", "b"))
        val score = mutableStateOf(0)
        show {
            // Reading score inside the content makes the whole block, and the mapped key list,
            // recompose on each score change.
            val points = score.value
            // A fresh list each time, as the sidebar maps its sorted players.
            ReorderAnimatedRows(keys.value.map { it }) { i -> Text("${keys.value[i]} $points", Modifier.height(40.dp)) }
        }
        rule.waitForIdle()
        // The y of a row is found by its text prefix; the trailing space in "a " or "b " matches
        // only the key followed by its score.
        val top = { text: String -> rule.onNodeWithText(text, substring = true).fetchSemanticsNode().positionInRoot.y }
        // Row "b" starts in the lower slot, which is where row "a" must end up after the swap.
        val lowerSlot = top("b ")
        // With auto-advance off, frames run only when the test advances the clock, so the slide
        // can be caught midway.
        rule.mainClock.autoAdvance = false
        keys.value = listOf("b", "a")
        // The state change is pushed to the composer now rather than at the next idle.
        Snapshot.sendApplyNotifications()
        rule.mainClock.advanceTimeBy(100)
        // A score tick recomposes the list while "a" slides down to the lower slot.
        score.value = 1
        Snapshot.sendApplyNotifications()
        rule.mainClock.advanceTimeByFrame()
        // One frame after the score recomposition, row "a" is still more than 1 px above its final
        // slot, so the recomposition did not snap the slide to its end.
        assertTrue(top("a ") < lowerSlot - 1f)
        rule.mainClock.autoAdvance = true
        rule.waitForIdle()
        // Once the clock runs freely and the UI is idle, row "a" rests in b's old slot within 0.5
        // px.
        assertEquals(lowerSlot, top("a "), 0.5f)
    }

    @Test
    fun drawsTerritoryCaptureLineAndTheOwnTrackOutsideTheTerritory() {
        // The territory is a rectangle spanning 59.932–59.938 latitude and 30.302–30.31 longitude.
        val land = listOf(listOf(59.932, 30.302), listOf(59.932, 30.31), listOf(59.938, 30.31), listOf(59.938, 30.302))
        // The capture line runs from the territory's east edge at 30.31 to the player's position
        // at 30.315.
        val line = listOf(listOf(59.935, 30.31), listOf(59.935, 30.315))
        val me = TickPlayerDto("p", "me", "Me", "#CF4148", 0, isSelf = true, territory = listOf(land), captureLine = line, position = listOf(59.935, 30.315))
        // The track runs from inside the own territory out of it: only the part outside is drawn.
        val track = listOf(listOf(59.935, 30.306), listOf(59.935, 30.314))
        show {
            GameMapView(zone, TickPayloadDto("e", "competition", 60, players = listOf(me)),
                localGpsTrack = track, localTrackAlpha = 1f, selfColor = "#CF4148")
        }
        rule.waitForIdle()
        val overlays = MapViewController.mapView!!.overlays
        // The territory polygon is picked out by its fill, which is lightenColor applied to the
        // player colour.
        val territory = overlays.filterIsInstance<Polygon>().single { it.fillPaint.color == lightenColor(Color(0xFFCF4148)).toArgb() }
        // The vertices are compared as sets, so their order, the starting corner and any repeated
        // closing point do not matter.
        assertEquals(land.map { it[0] to it[1] }.toSet(), territory.actualPoints.map { it.latitude to it.longitude }.toSet())
        val lines = overlays.filterIsInstance<Polyline>()
        // The capture line is drawn in the opaque player colour, with the same points in the same
        // order.
        assertEquals(line, lines.single { it.outlinePaint.color == 0xFFCF4148.toInt() }.actualPoints.map { listOf(it.latitude, it.longitude) })
        // The track starts at 30.306, inside the territory, but the drawn line begins at the edge
        // at 30.31 and ends at 30.314.
        val drawnTrack = lines.single { it.outlinePaint.color == Color(0xFFCF4148).copy(alpha = 0.6f).toArgb() }.actualPoints
        assertEquals(30.31, drawnTrack.first().longitude, 1e-9)
        assertEquals(30.314, drawnTrack.last().longitude, 1e-9)
    }
}
