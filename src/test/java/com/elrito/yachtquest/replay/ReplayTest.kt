/*
 * Tests the replay screen under Robolectric against a finished two-minute game from GameFixture,
 * with two boats sailing north, and separately tests SnapshotConverter on a hand-built snapshot.
 * The playback position is read in seconds from the slider's progress semantics, and the boats
 * from the enabled osmdroid markers on MapViewController.mapView. The main looper is the playback
 * clock, so advance moves time with idleFor and measures how far the slider moved. Scrubbing, ±15
 * s jumps, play, speed change, pause and stopping at the end are each checked against position and
 * boat latitude.
 */
package com.elrito.yachtquest.replay

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.elrito.yachtquest.MainActivity
import com.elrito.yachtquest.TestSupport
import com.elrito.yachtquest.data.network.dto.SnapshotCaptureLineDto
import com.elrito.yachtquest.data.network.dto.SnapshotPayloadDto
import com.elrito.yachtquest.data.network.dto.SnapshotPlayerDto
import com.elrito.yachtquest.data.network.dto.SnapshotScoreDto
import com.elrito.yachtquest.data.network.dto.SnapshotTerritoryDto
import com.elrito.yachtquest.gameplay.components.MapViewController
import com.elrito.yachtquest.results.GameFixture
import com.elrito.yachtquest.results.openEvent
import com.elrito.yachtquest.results.scrollClick
import com.elrito.yachtquest.results.waitText
import java.time.Duration
import kotlin.math.roundToLong
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.osmdroid.views.overlay.Marker
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import android.os.Looper

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class ReplayTest {
    @get:Rule val rule = createEmptyComposeRule()

    /**
     * The only node that offers SetProgress; onNode fails if there are none or several.
     */
    private val slider get() = rule.onNode(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress))
    private fun position(): Float {
        rule.waitForIdle()
        // The current value in seconds of replay time, e.g. 60f when the label reads 01:00 /
        // 02:00.
        return slider.fetchSemanticsNode().config[SemanticsProperties.ProgressBarRangeInfo].current
    }
    private fun assertPosition(expected: Float) = assertEquals(expected, position(), 0.05f)

    /** The boats the map shows: name to latitude in 1e-5 degrees. */
    private fun boats(): Map<String?, Long> {
        rule.waitForIdle()
        // Markers are keyed by title; latitude is scaled by 1e5 and rounded, so 56.95 becomes
        // 5_695_000.
        return MapViewController.mapView!!.overlays.filterIsInstance<Marker>().filter { it.isEnabled }
            .associate { it.title to (it.position.latitude * 1e5).roundToLong() }
    }
    /**
     * Both boats share a latitude because each moves 0.001° north per 10 s from the same start;
     * only their longitudes differ.
     */
    private fun waitBoats(lat: Long) = rule.waitUntil(20_000) { boats() == mapOf("Zed" to lat, "amy" to lat) }

    /** Lets [seconds] pass on the main looper (the playback's clock); how far the replay moved. */
    private fun advance(seconds: Long): Float {
        val from = position()
        // idleFor runs every main-looper task due within that many seconds, which drives the
        // playback ticks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
        return position() - from
    }

    @Test
    fun replayLoadsPlaysScrubsAndJumpsWithTheMapAndTableFollowing() {
        val token = GameFixture.signInAdmin()
        // Points are sent every 10 s for 90 s at latitude 56.95 + 0.001 k, so boat latitude
        // encodes replay time.
        val game = GameFixture.finishedGame(token, listOf("Zed", "amy"))
        ActivityScenario.launch(MainActivity::class.java)
        rule.openEvent(game.name)
        rule.scrollClick("Повторить событие")
        rule.waitText(game.name)
        rule.waitText("00:00 / 02:00")
        // The first frame: both boats at their starts.
        waitBoats(5_695_000)

        // Scrubbing near the one-minute snapshot snaps onto it; the boats follow their tracks.
        slider.performSemanticsAction(SemanticsActions.SetProgress) { it(61.1f) }
        // 61.1 lands on the 60 s snapshot, within the 0.05 tolerance.
        assertPosition(60f)
        rule.waitText("01:00 / 02:00")
        // At 60 s, k = 6 gives 56.956, so 5_695_600.
        waitBoats(5_695_600)
        rule.onNodeWithText("-15с").performClick()
        assertPosition(45f)
        // 45 s falls between points k = 4 (56.954) and k = 5 (56.955); the midpoint 56.9545 gives
        // 5_695_450, so positions are interpolated between points.
        waitBoats(5_695_450)
        rule.onNodeWithText("+15с").performClick()
        assertPosition(60f)

        rule.onNodeWithText("Play").performClick()
        rule.waitText("Пауза")
        val atX1 = advance(2)
        rule.onNodeWithText("4x").performClick()
        val atX4 = advance(2)
        // At 1x, two seconds of looper time must move the replay by more than one second.
        assertTrue(atX1 > 1f)
        // At 4x the same two seconds should move it about four times as far, within 1.3 s.
        assertEquals(4 * atX1, atX4, 1.3f)
        rule.onNodeWithText("Пауза").performClick()
        // While paused, time passing moves nothing.
        assertEquals(0f, advance(1), 0.01f)

        // Played to the end, the replay stops there.
        slider.performSemanticsAction(SemanticsActions.SetProgress) { it(117f) }
        rule.onNodeWithText("Play").performClick()
        advance(2)
        // Playback stops at the 120 s end instead of running past it, and the button reads Play
        // again.
        assertPosition(120f)
        rule.waitText("Play")
    }

    @Test
    fun replayOfAnEventGoneFromTheServerShowsItsError() {
        val token = GameFixture.signInAdmin()
        val game = GameFixture.createGame(token, listOf("Ann"))
        // 130 s is past the two-minute game, so the event counts as finished.
        TestSupport.backend.advanceClock(130_000)
        ActivityScenario.launch(MainActivity::class.java)
        rule.openEvent(game.name)
        // The detail screen is fully loaded before the delete, so only the replay request meets
        // the missing event.
        rule.waitText("Повторить событие")
        GameFixture.call("DELETE", "events/${game.id}", token)
        rule.scrollClick("Повторить событие")
        rule.waitText("Событие не найдено")
    }

    @Test
    fun snapshotConverterMakesTheTickOfTheSnapshot() {
        // inPenalty is true only for u2, and a longitude of 24.0 is set only when a latitude is
        // given.
        fun player(id: String, userId: String?, lat: Double? = null) =
            SnapshotPlayerDto(id, userId, id, "#123456", "active", inPenalty = userId == "u2", lat = lat, lon = lat?.let { 24.0 })
        fun geo(type: String, coordinates: Any) = mapOf("type" to type, "coordinates" to coordinates)
        // A closed four-point ring; ring.take(3) is a second ring that the converter leaves out.
        val ring = listOf(listOf(24.0, 57.0), listOf(24.1, 57.0), listOf(24.1, 57.1), listOf(24.0, 57.0))
        val north = geo("LineString", listOf(listOf(24.0, 57.0), listOf(24.0, 57.05), listOf(24.0, 57.1)))
        val snapshot = SnapshotPayloadDto(
            schema_version = 1,
            players = listOf(player("p1", "u1", 57.0), player("p2", "u2"), player("p3", null)),
            territories = listOf(
                SnapshotTerritoryDto("u1", geo("Polygon", listOf(ring, ring.take(3))), 1234.5),
                SnapshotTerritoryDto("u2", geo("MultiPolygon", listOf(listOf(ring), listOf(ring.take(2)))), 7.0),
            ),
            capture_lines = listOf(SnapshotCaptureLineDto("u1", "active", north), SnapshotCaptureLineDto("u2", "closed", north)),
            scores = listOf(SnapshotScoreDto("u1", 5, 1, 40), SnapshotScoreDto("u2", 0, 3, 7)),
        )
        // "u2" is the viewer, so only u2's player has isSelf set.
        val (tick, track) = SnapshotConverter.toTick(snapshot, "u2", "competition", remainingSec = 30, elapsedSec = 90)
        assertEquals(listOf("competition", 30L, 90L, emptyList<Any>()), listOf(tick.phase, tick.remainingSec, tick.elapsedSec, track))
        val (p1, p2, p3) = tick.players
        // GeoJSON [lon, lat] becomes [lat, lon]; a polygon keeps its outer ring.
        val latLon = ring.map { it.reversed() }
        assertEquals(listOf(latLon), p1.territory)
        assertEquals(listOf(listOf(57.0, 24.0), listOf(57.05, 24.0), listOf(57.1, 24.0)), p1.captureLine)
        // p1's active line runs due north and its heading is 0.
        assertEquals(0.0, p1.heading!!, 1e-9)
        // areaM2 comes from the territory entry and the score from the score's last field;
        // position becomes [lat, lon].
        assertEquals(listOf(40L, 1234.5, listOf(57.0, 24.0), false), listOf(p1.score, p1.areaM2, p1.position, p1.isSelf))
        // Rings of fewer than three points are dropped; lines that are not active are not drawn.
        assertEquals(listOf(latLon), p2.territory)
        // p2's closed line is not drawn and it has no heading or position; it is self and in
        // penalty.
        assertEquals(listOf(null, null, null, 7L, true, true), listOf(p2.captureLine, p2.heading, p2.position, p2.score, p2.isSelf, p2.penaltyActive))
        // p3 has no user id, so it matches no score or territory and gets score 0.
        assertEquals(0L, p3.score)
        assertNull(p3.territory)
        assertFalse(p3.isSelf)
    }
}
