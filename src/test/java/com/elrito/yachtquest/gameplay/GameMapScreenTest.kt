/*
 * Robolectric tests of the game map, run against TestSupport's backend and driven through the real
 * MainActivity. Most tests create a team event with `game`, which leaves the app signed in as "Me"
 * and connects a "Rival" socket. `enter` then walks the UI to the map and starts the location
 * service. From there, tests push own fixes with giveFix, rival fixes with `rivalAt` and time with
 * backend.advanceClock, then poll with `waitFor`, which also runs the main looper's clock.
 * `RecordingSoundPool` replaces SoundPool so that played clips can be counted across every pool.
 * Two tests use CaptureSoundPlayer and SocketGatewayImpl directly, without the UI.
 */
package com.elrito.yachtquest.gameplay

import android.app.Application
import android.app.Service
import android.media.SoundPool
import android.os.Looper
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import com.elrito.yachtquest.MainActivity
import com.elrito.yachtquest.R
import com.elrito.yachtquest.TestSupport
import com.elrito.yachtquest.data.auth.TokenStorage
import com.elrito.yachtquest.data.location.ForegroundLocationService
import com.elrito.yachtquest.data.network.dto.CreateEventParticipantDto
import com.elrito.yachtquest.data.network.dto.CreateEventRequest
import com.elrito.yachtquest.data.network.dto.GameZoneDto
import com.elrito.yachtquest.data.socket.SocketGatewayImpl
import com.elrito.yachtquest.data.time.ServerClock
import com.elrito.yachtquest.events.adminEvent
import com.elrito.yachtquest.events.eventName
import com.elrito.yachtquest.gameplay.components.MapViewController
import com.elrito.yachtquest.gameplay.components.PlayerLabelsOverlay
import com.elrito.yachtquest.gameplay.components.PlayerSpeedLabel
import com.elrito.yachtquest.gameplay.components.cachedMapState
import com.elrito.yachtquest.gameplay.components.parseHexColor
import androidx.compose.ui.graphics.toArgb
import io.socket.client.IO
import io.socket.client.Socket
import java.time.Duration
import java.time.Instant
import java.util.Collections
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.overlay.Marker
import org.osmdroid.views.overlay.Polygon
import org.osmdroid.views.overlay.Polyline
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowSoundPool

/** SoundPool's shadow, kept per pool so a test can ask which R.raw clips the app played. */
@Implements(SoundPool::class)
class RecordingSoundPool : ShadowSoundPool() {
    /**
     * Each pool the app creates gets its own shadow, and that shadow adds itself to the shared
     * list on creation.
     */
    init { pools += this }

    companion object {
        /**
         * Shared by all pools and cleared before each test. `plays` copies it with toList before
         * reading.
         */
        val pools: MutableList<RecordingSoundPool> = Collections.synchronizedList(mutableListOf())
        /**
         * Sums the playbacks of one raw resource across every pool created in the current test.
         */
        fun plays(res: Int) = pools.toList().sumOf { it.getResourcePlaybacks(res).size }
    }
}

/** The game map as a player reaches it: an admin's event, the event detail, "Начать игру". */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp", shadows = [RecordingSoundPool::class])
class GameMapScreenTest {
    /**
     * The rule has no activity of its own. The activity is launched in `enter` through
     * ActivityScenario, and the rule finds its compose content.
     */
    @get:Rule val rule = createEmptyComposeRule()
    private val backend get() = TestSupport.backend
    private val app get() = TestSupport.context as Application
    /**
     * Epoch milliseconds of the event start on the backend's clock, set by `game`.
     */
    private var startMs = 0L
    /**
     * The session fields in the order `session` lists them: [0] is the access token and [2] is the
     * user id.
     */
    private lateinit var me: List<String?>
    private var rival: Socket? = null
    private var scenario: ActivityScenario<MainActivity>? = null
    private var service: ServiceController<out Service>? = null

    /**
     * Pools from earlier tests would otherwise add to this test's counts.
     */
    @Before fun clearSounds() = RecordingSoundPool.pools.clear()

    /**
     * The rival socket is closed first, then the location service is destroyed, then the activity
     * is closed. Each is null-safe because some tests set none of them.
     */
    @After fun close() {
        rival?.disconnect()
        service?.destroy()
        scenario?.close()
    }

    private fun session() = TokenStorage(TestSupport.context).run { listOf(accessToken, refreshToken, userId, userEmail, userRole) }

    /**
     * An event of "Me" (team 1, signed in afterwards) and "Rival" (team 2, on its own socket) that
     * starts [startInSec] after the stand-in's now, on a whole second as the wizard's events do:
     * one minute of preparation, two of game.
     */
    private fun game(startInSec: Long = 60): String {
        // Each signIn replaces the stored session, so the rival's session is copied out before
        // "Me" signs in.
        TestSupport.signIn()
        val rivalSession = session()
        TestSupport.signIn()
        me = session()
        // Events are created under the admin's session, which then replaces the player's session
        // in storage.
        TestSupport.signIn(TestSupport.ADMIN)
        val name = "Game ${System.nanoTime()}"
        // Rounds down to the whole second before adding the offset. For example, a now of
        // 1_000_000_500 ms with 60 s gives a start of 1_000_060_000 ms.
        startMs = (backend.now() / 1000 + startInSec) * 1000
        val eventId = runBlocking {
            TestSupport.eventsRepository().create(CreateEventRequest(
                name, null, null, Instant.ofEpochMilli(startMs).toString(), 1, 2,
                GameZoneDto(59.93, 30.30, 59.94, 30.32), teamMode = true, teamCount = 2,
                participants = listOf(
                    CreateEventParticipantDto(me[2]!!, displayName = "Me", team = 1),
                    CreateEventParticipantDto(rivalSession[2]!!, true, "Rival", team = 2),
                ),
            ))
        }.eventId
        // Puts "Me"'s session back into storage, replacing the admin's, so that the activity
        // launched later runs as "Me".
        TokenStorage(TestSupport.context).run { accessToken = me[0]; refreshToken = me[1]; userId = me[2]; userEmail = me[3]; userRole = me[4] }
        // forceNew gives the rival a connection of its own. The auth map carries the rival's token
        // and the event id.
        val options = IO.Options.builder().setForceNew(true).setAuth(mapOf("token" to rivalSession[0]!!, "eventId" to eventId)).build()
        rival = IO.socket("${backend.origin}/events", options).connect()
        return name
    }

    /** The rival's boat reports a fix, heading east at 5 m/s. */
    private fun rivalAt(lat: Double, lon: Double) {
        // The speed is 5 m/s, which the map shows as 9.7 knots (5 × 3600 / 1852 ≈ 9.72).
        rival!!.emit("gps:point", JSONObject(mapOf("lat" to lat, "lon" to lon, "heading" to 90.0, "speed" to 5.0, "tsClient" to Instant.ofEpochMilli(backend.now()).toString())))
    }

    private fun enter(name: String) {
        TestSupport.grantLocation()
        scenario = ActivityScenario.launch(MainActivity::class.java)
        // Each step waits for its target text before clicking. "Очки" appearing is taken as the
        // sign that the game map is open.
        waitFor { has("My") }
        rule.onNodeWithText("My").performClick()
        waitFor { has(name) }
        rule.onNodeWithText(name).performClick()
        waitFor { has("Начать игру") }
        rule.onNodeWithText("Начать игру").performScrollTo().performClick()
        waitFor { has("Очки") }
        // The system starts the position service the game asked for.
        var intent: android.content.Intent? = null
        // Polls until the recorded start of ForegroundLocationService appears and keeps its
        // intent. Each call to nextStartedService takes the next recorded start, so starts of
        // other services are passed over.
        waitFor { shadowOf(app).nextStartedService?.takeIf { it.component?.className == ForegroundLocationService::class.java.name }?.also { intent = it } != null }
        // Robolectric does not run the started service by itself. The test creates it and delivers
        // the captured intent through startCommand.
        service = Robolectric.buildService(ForegroundLocationService::class.java, intent).create().startCommand(0, 1)
    }

    /**
     * Uses substring matching, so labels such as "К1 · Me" or "Нет связи с …" match on a part of
     * their text.
     */
    private fun has(text: String) = rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    /** Waits in real time for the sockets while the main looper's clock runs on. */
    private fun waitFor(ms: Long = 30_000, condition: () -> Boolean) = rule.waitUntil(ms) {
        // waitUntil polls in real time. Each poll first moves the looper 100 ms on, so delayed UI
        // work and timers run between checks.
        idle(100)
        condition()
    }

    /** Moves the main looper's (and the app's) clock on by [ms]. */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Takes a copy, so the overlay list can change on the map without affecting the caller.
     */
    private fun overlays() = MapViewController.mapView?.overlays.orEmpty().toList()
    /**
     * Only enabled markers count, so a boat marker that is present but switched off is not found.
     */
    private fun boat(name: String) = overlays().filterIsInstance<Marker>().firstOrNull { it.title == name && it.isEnabled }
    /**
     * A tolerance of 1e-4 degrees on each axis; a null point never matches.
     */
    private fun near(p: GeoPoint?, lat: Double, lon: Double) = p != null && Math.abs(p.latitude - lat) < 1e-4 && Math.abs(p.longitude - lon) < 1e-4
    private fun centre() = MapViewController.mapView!!.mapCenter.let { GeoPoint(it.latitude, it.longitude) }
    private fun sidebar(text: String) = rule.onNodeWithText(text).performScrollTo()

    @Test
    fun opensGameWithZoneBoatsAndSpeedLabels() {
        // The start is 1 s away, so the game is already in preparation by the time the map opens.
        enter(game(startInSec = 1))
        // Fixes each pass: the map drops a position update that follows the last within 500 ms.
        waitFor { rivalAt(59.938, 30.315); TestSupport.giveFix(59.935, 30.31); near(boat("Me")?.position, 59.935, 30.31) && near(boat("Rival")?.position, 59.938, 30.315) }
        // The first polygon is the game zone. Its corner latitudes and longitudes must be the
        // bounds given to GameZoneDto in `game`.
        val zone = overlays().filterIsInstance<Polygon>().first()
        assertEquals(setOf(59.93, 59.94), zone.actualPoints.map { it.latitude }.toSet())
        assertEquals(setOf(30.30, 30.32), zone.actualPoints.map { it.longitude }.toSet())
        val rivalBoat = boat("Rival")!!
        // A heading of 90 in the rival's fix is expected to appear as a marker rotation of 270.
        assertEquals(270f, rivalBoat.rotation)
        // The player labels overlay must be last in the list, above the other overlays.
        assertTrue(overlays().last() is PlayerLabelsOverlay)
        assertEquals("9.7 уз", PlayerSpeedLabel(cachedMapState!!)(rivalBoat))
    }

    @Test
    fun countsDownPhasesWithVoiceBeepsWhistlesAndAnnouncements() {
        enter(game(startInSec = 30))
        waitFor { has("До старта") }
        // 30 s of preparation left: the app's clock follows the stand-in's at its next pong.
        backend.advanceClock(startMs + 30_000 - backend.now())
        waitFor { has("До конца подготовки") }
        waitFor(60_000) { has("СТАРТ!") }
        assertTrue(RecordingSoundPool.plays(R.raw.sfx_beep_single) >= 1)
        val digits = listOf(R.raw.voice_digit_1, R.raw.voice_digit_2, R.raw.voice_digit_3, R.raw.voice_digit_4, R.raw.voice_digit_5,
            R.raw.voice_digit_6, R.raw.voice_digit_7, R.raw.voice_digit_8, R.raw.voice_digit_9, R.raw.voice_digit_10)
        // Each spoken digit from 1 to 10 plays exactly once, with none repeated.
        assertEquals(List(10) { 1 }, digits.map(RecordingSoundPool::plays))
        waitFor { RecordingSoundPool.plays(R.raw.whistle_match_start) == 1 && RecordingSoundPool.plays(R.raw.voice_start) == 1 }
        waitFor { has("До конца игры") }
        // Skips the game's two minutes, so the game reaches its end.
        backend.advanceClock(120_000)
        waitFor { has("КОНЕЦ ИГРЫ") }
        waitFor { RecordingSoundPool.plays(R.raw.whistle_match_end) >= 1 && RecordingSoundPool.plays(R.raw.voice_game_over) >= 1 && has("Игра завершена") }
    }

    @Test
    fun sidebarShowsScorePlayersWithMarksThenTheProximityCountdownWithItsRepeatingAlarm() {
        // With the start 1 s away, preparation is running by the time the map opens.
        enter(game(startInSec = 1))
        rivalAt(59.938, 30.315)
        // Both boats with their teams, the simulator's anchor and a tactical mark, once the preparation runs.
        waitFor { has("К2 · Rival") && has("К1 · Me") && has("⚓") && has("Подготовка") }
        rule.onNodeWithContentDescription("Очки: 0").assertExists()
        // Skips the one-minute preparation, so the game phase runs when the two boats meet.
        backend.advanceClock(60_000)
        TestSupport.giveFix(59.935, 30.31)
        // The rival is placed 0.0002° of latitude from the own fix, about 22 m, on the same
        // longitude.
        rivalAt(59.9352, 30.31)
        waitFor { has("Сближение") && has("иначе штраф через") }
        // The alarm repeats while the alert lasts.
        waitFor { RecordingSoundPool.plays(R.raw.voice_proximity) >= 1 }
        // A second playback within 15 s shows that the alarm repeats.
        waitFor(15_000) { RecordingSoundPool.plays(R.raw.voice_proximity) >= 2 }
        // Letting the alert run 11 s more must turn it into a penalty.
        backend.advanceClock(11_000)
        waitFor { has("Штраф!") }
    }

    @Test
    fun cameraCentresFollowsZoomsAndGoesFullscreen() {
        enter(game(startInSec = 1))
        TestSupport.giveFix(59.932, 30.305)
        val map = MapViewController.mapView!!
        waitFor { near(boat("Me")?.position, 59.932, 30.305) }
        rule.onNodeWithContentDescription("Моё местоположение").performClick()
        waitFor { near(centre(), 59.932, 30.305) }
        val zoom = map.zoomLevelDouble
        rule.onNodeWithContentDescription("Приблизить").performClick()
        // One tap on zoom-in raises the zoom level by exactly 1.
        waitFor { Math.abs(map.zoomLevelDouble - zoom - 1) < 1e-6 }
        sidebar("Следовать").performClick()
        // While following, the centre button is disabled.
        sidebar("Центр").assertIsNotEnabled()
        // The boat sails north, a fix a second: the camera follows it there.
        var lat = 59.938
        waitFor {
            // Each poll gives a fix 1e-4° further north. Idling 1 s keeps fixes more than 500 ms
            // apart, so the map takes each one.
            TestSupport.giveFix(lat, 30.315)
            lat += 1e-4
            idle(1_000)
            centre().latitude > 59.9375 && Math.abs(centre().longitude - 30.315) < 1e-4
        }
        rule.onNodeWithContentDescription("Во весь экран").performClick()
        // Fullscreen hides the sidebar, which removes the score text. "Показать панель" brings it
        // back.
        waitFor { !has("Очки") }
        rule.onNodeWithContentDescription("Показать панель").performClick()
        waitFor { has("Очки") }
    }

    @Test
    fun soundQueuedWhileAClipPlaysWaitsForIt() {
        // Built directly, without the activity. Its clips still go through SoundPool, so
        // RecordingSoundPool counts them.
        val player = CaptureSoundPlayer(TestSupport.context)
        player.playCaptured()
        shadowOf(Looper.getMainLooper()).idle()
        player.playStole()
        shadowOf(Looper.getMainLooper()).idle()
        // The second clip is queued while the first one plays.
        assertEquals(listOf(1, 0), listOf(R.raw.voice_captured, R.raw.voice_enemy_captured).map(RecordingSoundPool::plays))
        // The clip's length (900 ms when unknown) and the pause later, the next one plays.
        idle(1_050)
        assertEquals(1, RecordingSoundPool.plays(R.raw.voice_enemy_captured))
    }

    @Test
    fun socketDisconnectedBeforeItOpensStaysClosed() {
        val gateway = SocketGatewayImpl(TokenStorage(TestSupport.context), ServerClock())
        // Opening the event's socket starts a connection, and disconnect follows at once, before
        // the connection can complete.
        gateway.events(adminEvent(eventName("Сокет")))
        gateway.disconnect()
        // Sleeps in real time, giving any late connection attempt three seconds to complete before
        // the check.
        Thread.sleep(3_000)
        assertFalse(gateway.isConnected())
    }

    @Test
    fun forcedLogoutReturnsToSignIn() {
        enter(game())
        // Logs "Me" out on the server through a separate HTTP client. The app should notice
        // through its own connection, return to the sign-in screen and clear the stored token.
        OkHttpClient().newCall(Request.Builder().url(backend.baseUrl + "auth/logout")
            .header("Authorization", "Bearer ${me[0]}").post(ByteArray(0).toRequestBody()).build()).execute().close()
        waitFor { has("Получить код") }
        assertNull(TokenStorage(TestSupport.context).accessToken)
    }

    @Test
    fun connectionStatusShowsPingThenLostSinceWithTheOwnTrack() {
        enter(game())
        waitFor { has("На связи ·") }
        // The server drops every open socket, so the status changes from the ping text to the time
        // since contact was lost.
        backend.dropSockets()
        waitFor { has("Нет связи с") }
        // Offline, the fixes stay in the buffer: the own track shows them in the own colour at 60 %.
        val colour = parseHexColor("#CF4148")!!.copy(alpha = 0.6f).toArgb()
        var lat = 59.935
        waitFor {
            // A fix a second (the location request's pace); the map takes the track at most every 500 ms.
            TestSupport.giveFix(lat, 30.31)
            lat += 0.001
            idle(1_000)
            // Done once a polyline in that colour holds at least two points.
            overlays().filterIsInstance<Polyline>().any { it.outlinePaint.color == colour && it.actualPoints.size >= 2 }
        }
    }
}
