/*
 * Tests the GPS jobs end to end under Robolectric, from entering a game in the app's UI to points
 * stored on the backend. enterGame has an admin create a running event with a fresh player, then
 * drives MainActivity into that game. The test then takes the service start intent the app issued
 * and runs it through a ServiceController, as the system would. All backend traffic passes through
 * a local TCP relay (Network), whose port becomes the base URL, so offline and online cut and
 * restore real sockets and also fire the ConnectivityManager callbacks. Results are read straight
 * from the SQLite buffer table, WorkManager's unique work, the on-screen texts and the backend's
 * replay tracks.
 */
package com.elrito.yachtquest.location

import android.app.Application
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.net.ConnectivityManager
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.test.core.app.ActivityScenario
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import java.util.UUID
import java.util.concurrent.Executors
import kotlinx.coroutines.Dispatchers
import com.elrito.yachtquest.MainActivity
import com.elrito.yachtquest.TestSupport
import com.elrito.yachtquest.TestSupport.backend
import com.elrito.yachtquest.TestSupport.context
import com.elrito.yachtquest.YachtQuestApp
import com.elrito.yachtquest.common.map.computeDistanceBetween
import com.elrito.yachtquest.data.auth.TokenStorage
import com.elrito.yachtquest.data.local.PendingGpsPointEntity
import com.elrito.yachtquest.data.location.ForegroundLocationService
import com.elrito.yachtquest.data.location.GpsPointUploader
import com.elrito.yachtquest.data.location.GpsSyncWorker
import com.elrito.yachtquest.data.network.BackendSettings
import com.elrito.yachtquest.data.network.dto.CreateEventParticipantDto
import com.elrito.yachtquest.data.network.dto.CreateEventRequest
import com.elrito.yachtquest.data.network.dto.GameZoneDto
import com.elrito.yachtquest.data.network.dto.ReplayTrackPointDto
import com.elrito.yachtquest.gameplay.components.MapViewController
import com.elrito.yachtquest.gameplay.simulator.SimulatorForegroundService
import com.google.common.util.concurrent.Futures
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.time.Duration
import java.time.Instant
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.overlay.Marker
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowSystemClock

/** The location and simulator jobs, from entering a game in the app to the points on the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class LocationJobsTest {
    @get:Rule val rule = createEmptyComposeRule()
    /**
     * JUnit makes a new instance for each test, so each test gets its own relay and port aimed at
     * the backend's port.
     */
    private val net = Network(backend.port)
    /**
     * Every service the test builds is kept here so tearDown can destroy it.
     */
    private val services = mutableListOf<ServiceController<*>>()

    @Before fun setUp() {
        ShadowLog.stream = System.out
        // The relay must be listening before the base URL points at it.
        net.up()
        // Pointing the base URL at the relay rather than the backend lets offline() cut every
        // request.
        System.setProperty(BackendSettings.BASE_URL_PROPERTY, "http://127.0.0.1:${net.port}/api/")
        // A WorkManager of this test's app, built from its own configuration as on-demand start builds it.
        WorkManagerImpl.setDelegate(WorkManagerImpl(context, app.workManagerConfiguration))
        TestSupport.grantLocation()
    }

    @After fun tearDown() {
        // runCatching keeps cleanup going if a service was already destroyed by its test or its
        // destroy throws.
        services.forEach { runCatching { it.destroy() } }
        net.down()
        WorkManagerImpl.setDelegate(null)
        // The base URL goes back to the backend directly for the tests that follow.
        System.setProperty(BackendSettings.BASE_URL_PROPERTY, backend.baseUrl)
    }

    @Test
    fun enteringGameStartsLocationServiceThatBuffersFixes() {
        val id = enterGame()
        // The service is created from the intent the app recorded when the game was entered.
        val service = run(ForegroundLocationService::class.java, ForegroundLocationService.ACTION_START, id).get()
        // The service went foreground with a notification on the location channel, and that
        // channel exists in the NotificationManager.
        assertEquals("location_tracking", shadowOf(service).lastForegroundNotification.channelId)
        assertNotNull(context.getSystemService(NotificationManager::class.java)!!.getNotificationChannel("location_tracking"))
        fix(54.3102)
        // The fix is written to the buffer table asynchronously, so the test polls for it.
        eventually { rows(id).isNotEmpty() }
        assertEquals(listOf(54.3102), rows(id).map { it.lat })
    }

    @Test
    fun pointsWaitOfflineAndReachBackendWhenNetworkReturns() {
        val id = enterGame()
        run(ForegroundLocationService::class.java, ForegroundLocationService.ACTION_START, id)
        // The test waits for the connected status text so that the service has gone online once
        // before the network is cut.
        waitFor("На связи")
        offline()
        fix(54.3103)
        // A flush found no socket: the point waits, and the retry worker is asked for.
        eventually { syncWork().isNotEmpty() }
        // The point is stored but not acknowledged while the relay is down.
        assertEquals(listOf(54.3103 to false), rows(id).map { it.lat to it.acked })
        online()
        // Up to 20 s is allowed for the retry to send the point once the network is back.
        eventually(20_000) { rows(id).all { it.acked } }
        eventually { track(id).map { it.lat } == listOf(54.3103) }
    }

    @Test
    fun partialUploadStopsTheFlush() {
        val calls = mutableListOf<Pair<Int, Long>>()
        // The companion start records the intent; the service is only created here, so the buffer
        // and uploader can be replaced before startCommand begins a flush.
        ForegroundLocationService.start(context, "e-partial")
        val controller = Robolectric.buildService(ForegroundLocationService::class.java, startedServices().last()).create().also { services += it }
        val service = controller.get()
        // 150 points are buffered, with timestamps 1 to 150.
        runBlocking { repeat(150) { service.buffer.enqueue(PendingGpsPointEntity(eventId = "e-partial", latitude = 54.3, longitude = 10.1, accuracyM = 3f, timestampMs = it + 1L)) } }
        service.uploader = object : GpsPointUploader {
            override suspend fun upload(eventId: String, batch: List<PendingGpsPointEntity>): List<Long> {
                synchronized(calls) { calls += batch.size to System.nanoTime() }
                // The uploader acknowledges only the first half of each batch, by id.
                return batch.take(batch.size / 2).map { it.id }
            }
        }
        // Delivering the start command triggers the first flush.
        controller.startCommand(0, 1)
        eventually { synchronized(calls) { calls.size >= 2 } }
        // Half of the first batch of 100 came back: the next upload waits for the next trigger.
        assertEquals(100, calls[0].first)
        // The second upload comes more than 500 ms after the first, so a partial acknowledgement
        // does not trigger an immediate re-upload.
        assertTrue(Duration.ofNanos(calls[1].second - calls[0].second) > Duration.ofMillis(500))
        assertTrue(syncWork().isNotEmpty())
    }

    @Test
    fun retryWorkerUploadsWhatIsLeftAndRetriesOnFailure() {
        val id = enterGame()
        val service = run(ForegroundLocationService::class.java, ForegroundLocationService.ACTION_START, id)
        waitFor("На связи")
        offline()
        fix(54.3104)
        // The test waits until the point is in the buffer before ending the service.
        eventually { rows(id).isNotEmpty() }
        // The service ends with the point unsent; the retry worker has it.
        service.destroy()
        // Exactly one live sync work item is left waiting.
        assertEquals(WorkInfo.State.ENQUEUED, syncWork().single().state)
        // Run offline, the worker returns retry and leaves the row unacknowledged.
        assertEquals(ListenableWorker.Result.retry(), runBlocking { worker(id).doWork() })
        assertEquals(listOf(54.3104 to false), rows(id).map { it.lat to it.acked })
        online()
        waitFor("На связи")
        // Once online again, the same kind of worker succeeds and marks the row acknowledged.
        assertEquals(ListenableWorker.Result.success(), runBlocking { worker(id).doWork() })
        assertEquals(listOf(54.3104 to true), rows(id).map { it.lat to it.acked })
        eventually { track(id).map { it.lat } == listOf(54.3104) } // an emit reaches the server after it returns
    }

    @Test
    fun simulatorYachtSailsToTheTappedWaypointAtTheSetSpeed() {
        val id = enterGame(simulator = true)
        // Entering a simulator game also tells the location service to stop.
        assertTrue(startedServices().any { it.component?.className == ForegroundLocationService::class.java.name && it.action == ForegroundLocationService.ACTION_STOP })
        val service = run(SimulatorForegroundService::class.java, SimulatorForegroundService.ACTION_START, id).get()
        assertEquals("simulator_tracking", shadowOf(service).lastForegroundNotification.channelId)
        // The only node with a SetProgress action is moved to 10, and the speed label then shows
        // 10 knots.
        rule.onNode(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress)).performSemanticsAction(SemanticsActions.SetProgress) { it(10f) }
        waitFor("Скорость: 10 уз")
        // The yacht takes a waypoint once a tick has placed it on the map.
        rule.waitUntil(15_000) {
            tapMap()
            runCatching { rule.onNodeWithText("Стоп").assertIsEnabled() }.isSuccess
        }
        // Points a tick apart, 10 knots (5.14 m) from each other, sent and acknowledged.
        eventually(20_000) { rows(id).count { it.acked } >= 3 }
        // 10 knots is 10 × 0.5144 = 5.144 m/s, so points one second apart are 5.144 m from each
        // other, within 5 cm.
        rows(id).take(3).zipWithNext { a, b ->
            assertEquals(5.144, computeDistanceBetween(GeoPoint(a.lat, a.lon), GeoPoint(b.lat, b.lon)), 0.05)
        }
        // They head for the waypoint the tap set on the map.
        val waypoint = MapViewController.mapView!!.overlays.filterIsInstance<Marker>().single { it.title == null && it.isEnabled }.position
        val (first, _, third) = rows(id).map { computeDistanceBetween(GeoPoint(it.lat, it.lon), waypoint) }
        // Two steps toward the waypoint bring the third point 2 × 5.144 = 10.288 m closer than the
        // first, within 0.1 m.
        assertEquals(first - 2 * 5.144, third, 0.1)
        // The backend reports a time since the participant's last GPS point, so at least one point
        // reached it.
        assertNotNull(runBlocking { TestSupport.eventsRepository().getById(id) }.participants!!.single().lastGpsAgoSec)
        rule.onNodeWithText("Стоп").performScrollTo().performClick()
        rule.onNodeWithText("Стоп").assertIsNotEnabled()
        // After Stop, two waits each longer than a one-second tick pass with no new rows.
        Thread.sleep(1_100)
        val stopped = rows(id).size
        Thread.sleep(1_100)
        assertEquals(stopped, rows(id).size)
    }

    @Test
    fun leavingTheGameAfterConfirmingStopsBothServices() {
        val id = enterGame()
        val service = run(ForegroundLocationService::class.java, ForegroundLocationService.ACTION_START, id)
        // Clearing the recorded intents leaves only those caused by leaving the game for the
        // checks below.
        shadowOf(context as Application).clearStartedServices()
        rule.onNodeWithText("Выйти из игры").performScrollTo().performClick()
        // Leaving needs the button and then a confirmation.
        rule.onNodeWithText("Выйти").performClick()
        assertBothStopped(service, ForegroundLocationService.ACTION_STOP)
        waitFor("Начать игру")
        assertEquals("left", runBlocking { TestSupport.eventsRepository().getById(id) }.participants!!.single().status)
    }

    @Test
    fun gameEndStopsBothServices() {
        // With a one-minute game, advancing the backend clock 61 s puts it past the end.
        val id = enterGame(simulator = true, gameMinutes = 1)
        val service = run(SimulatorForegroundService::class.java, SimulatorForegroundService.ACTION_START, id)
        shadowOf(context as Application).clearStartedServices()
        backend.advanceClock(61_000)
        waitFor("Игра завершена")
        assertBothStopped(service, SimulatorForegroundService.ACTION_STOP)
    }

    /** Both services were told to stop; the running one, given its stop, ends itself. */
    private fun assertBothStopped(service: ServiceController<out Service>, stopAction: String) {
        eventually {
            startedServices().any { it.action == ForegroundLocationService.ACTION_STOP } &&
                startedServices().any { it.action == SimulatorForegroundService.ACTION_STOP }
        }
        service.withIntent(startedServices().last { it.action == stopAction }).startCommand(0, 2)
        assertTrue(shadowOf(service.get()).isStoppedBySelf)
    }

    /** A finger's tap on the game map, up and left of its centre. */
    private fun tapMap() {
        val map = MapViewController.mapView!!
        val t = SystemClock.uptimeMillis()
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, map.width * 0.3f, map.height * 0.3f, 0))
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, map.width * 0.3f, map.height * 0.3f, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
    }

    /** The retry worker as WorkManager builds it: by the app's configured worker factory. */
    private fun worker(eventId: String): GpsSyncWorker {
        val executor = Executors.newSingleThreadExecutor()
        val factory = app.workManagerConfiguration.workerFactory
        val params = WorkerParameters(
            UUID.randomUUID(), Data.Builder().putString(GpsSyncWorker.KEY_EVENT_ID, eventId).build(), emptyList(),
            WorkerParameters.RuntimeExtras(), 0, 0, executor, Dispatchers.Default, WorkManagerTaskExecutor(executor), factory,
            { _, _, _ -> Futures.immediateVoidFuture() }, { _, _, _ -> Futures.immediateVoidFuture() },
        )
        return factory.createWorker(context, GpsSyncWorker::class.java.name, params) as GpsSyncWorker
    }

    /**
     * The test's application context is expected to be the app class, which owns the WorkManager
     * configuration.
     */
    private val app get() = context as YachtQuestApp

    private fun startedServices(): List<Intent> = shadowOf(context as Application).allStartedServices

    /** The service the app asked the system for with [action], run as the system would. */
    private fun <T : Service> run(cls: Class<T>, action: String, eventId: String): ServiceController<T> {
        val intent = startedServices().last { it.component?.className == cls.name && it.action == action }
        assertEquals(eventId, intent.getStringExtra("eventId"))
        return Robolectric.buildService(cls, intent).create().startCommand(0, 1).also { services += it }
    }

    /** A fix a little over a second after the last one (the fused client takes one a second). */
    private fun fix(lat: Double) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(1_100))
        TestSupport.giveFix(lat, 10.12, 4f, backend.now())
    }

    /** The app's GPS buffer table, acknowledged rows included: (latitude, acked) in insert order. */
    private fun rows(eventId: String): List<Row> = runCatching {
        SQLiteDatabase.openDatabase(context.getDatabasePath("yachtquest.db").path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
            db.rawQuery("SELECT latitude, longitude, acked FROM pending_gps_points WHERE eventId = ? ORDER BY id", arrayOf(eventId)).use { c ->
                generateSequence { if (c.moveToNext()) Row(c.getDouble(0), c.getDouble(1), c.getInt(2) == 1) else null }.toList()
            }
        }
    }.getOrDefault(emptyList())

    private data class Row(val lat: Double, val lon: Double, val acked: Boolean)

    /** The points the backend holds for the event. */
    private fun track(eventId: String): List<ReplayTrackPointDto> =
        runBlocking { TestSupport.eventsRepository().getReplayTracks(eventId) }.players.flatMap { it.points }

    /**
     * Cancelled work is left out, so a unique work that was cancelled counts as empty.
     */
    private fun syncWork() = WorkManager.getInstance(context).getWorkInfosForUniqueWork(GpsSyncWorker.UNIQUE_NAME).get()
        .filter { it.state != WorkInfo.State.CANCELLED }

    /** The device loses its network: connections drop, and the system reports it. */
    private fun offline() {
        net.down()
        val cm = context.getSystemService(ConnectivityManager::class.java)!!
        shadowOf(cm).networkCallbacks.forEach { it.onLost(cm.activeNetwork!!) }
        waitFor("Нет связи")
    }

    /**
     * This is the reverse of offline(), but it does not wait; callers wait for the status text or
     * the result they need.
     */
    private fun online() {
        net.up()
        val cm = context.getSystemService(ConnectivityManager::class.java)!!
        shadowOf(cm).networkCallbacks.forEach { it.onAvailable(cm.activeNetwork!!) }
    }

    /** Admin creates a running event with a fresh player in it; the player enters its game from the app. */
    private fun enterGame(simulator: Boolean = false, gameMinutes: Int = 30): String {
        TestSupport.signIn()
        val tokens = TokenStorage(context)
        val player = listOf(tokens.accessToken, tokens.refreshToken, tokens.userId, tokens.userEmail, tokens.userRole)
        TestSupport.signIn(TestSupport.ADMIN)
        // The nanoTime suffix makes the name unique, so the scroll and click below find only this
        // event.
        val name = "Regatta ${System.nanoTime()}"
        val id = runBlocking {
            TestSupport.eventsRepository().create(
                CreateEventRequest(
                    name, null, null, Instant.ofEpochMilli(backend.now()).toString(), 0, gameMinutes,
                    GameZoneDto(54.30, 10.10, 54.32, 10.14), participants = listOf(CreateEventParticipantDto(player[2]!!, simulator)),
                ),
            ).eventId
        }
        tokens.accessToken = player[0]; tokens.refreshToken = player[1]; tokens.userId = player[2]
        tokens.userEmail = player[3]; tokens.userRole = player[4]
        ActivityScenario.launch(MainActivity::class.java)
        // The list holds every event of the stand-in: scroll to this one.
        rule.waitUntil(15_000) { runCatching { rule.onNode(hasScrollAction()).performScrollToNode(hasText(name)) }.isSuccess }
        rule.onNodeWithText(name).performClick()
        waitFor("Начать игру")
        rule.onNodeWithText("Начать игру").performScrollTo().performClick()
        waitFor("Выйти из игры")
        return id
    }

    /**
     * The text is matched as a substring, and the wait allows up to 30 s.
     */
    private fun waitFor(text: String) =
        rule.waitUntil(30_000) { rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }

    /**
     * The main looper is idled before each check so posted work runs. The check is retried every
     * 50 ms, and after timeoutMs an IllegalStateException is thrown.
     */
    private fun eventually(timeoutMs: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "condition not met in $timeoutMs ms" }
            Thread.sleep(50)
        }
    }

    /** The device's network: a TCP relay to the stand-in that the test can cut and restore. */
    private class Network(private val target: Int) {
        val port = ServerSocket(0).use { it.localPort }
        private var server: ServerSocket? = null
        private val open = mutableListOf<Socket>()

        fun up() {
            // reuseAddress lets up() bind the port again right after down() closed it.
            val listener = ServerSocket().apply { reuseAddress = true; bind(InetSocketAddress("127.0.0.1", port)) }
            server = listener
            thread(isDaemon = true) {
                while (true) {
                    // accept throws once down() closes the listener, which ends this loop.
                    val inbound = runCatching { listener.accept() }.getOrNull() ?: break
                    val outbound = Socket("127.0.0.1", target)
                    synchronized(open) { open += inbound; open += outbound }
                    // Each accepted connection gets its own outbound socket to the target, with
                    // one pump thread for each direction.
                    pump(inbound, outbound)
                    pump(outbound, inbound)
                }
            }
        }

        fun down() {
            server?.close()
            // All relayed sockets are closed, so live connections break as a lost network would.
            synchronized(open) { open.forEach { it.close() }; open.clear() }
        }

        /**
         * The pump copies until end of stream or an error, then closes both sockets so the
         * opposite pump ends too.
         */
        private fun pump(from: Socket, to: Socket) = thread(isDaemon = true) {
            runCatching { from.getInputStream().copyTo(to.getOutputStream()) }
            from.close()
            to.close()
        }
    }
}
