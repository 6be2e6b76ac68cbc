package com.elrito.yachtquest.gameplay.simulator

import android.util.Log
import com.elrito.yachtquest.common.map.computeDistanceBetween
import com.elrito.yachtquest.common.map.computeHeading
import com.elrito.yachtquest.common.map.computeOffset
import com.elrito.yachtquest.data.local.PendingGpsPointEntity
import com.elrito.yachtquest.data.location.PendingGpsBuffer
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import org.osmdroid.util.GeoPoint

/**
 * Singleton-Engine für lokale Bewegungssimulation. Hält den aktuellen Sim-Zustand
 * (Position, Ziel, Speed) in [StateFlow]s, läuft eine 1-Hz-Loop im eigenen Scope
 * und enqueued synthetische GPS-Punkte über [PendingGpsBuffer].
 *
 * Sim-Punkte tragen `simulated=true`.
 */
@Singleton
class SimulatorEngine @Inject constructor(
    private val buffer: PendingGpsBuffer,
) {
    private val _position = MutableStateFlow<GeoPoint?>(null)
    val position: StateFlow<GeoPoint?> = _position.asStateFlow()

    private val _targetWaypoint = MutableStateFlow<GeoPoint?>(null)
    val targetWaypoint: StateFlow<GeoPoint?> = _targetWaypoint.asStateFlow()

    private val _speedKnots = MutableStateFlow(SimulatorConfig.SPEED_DEFAULT_KNOTS)
    val speedKnots: StateFlow<Int> = _speedKnots.asStateFlow()

    private val _running = MutableStateFlow(false)
    val running: StateFlow<Boolean> = _running.asStateFlow()

    private var scope: CoroutineScope? = null
    private var tickJob: Job? = null
    private var eventId: String = ""
    private var lastTsMs: Long = 0L

    /**
     * Optionaler Test-Override für Dispatcher. Im Prod-Pfad bleibt es null und
     * [start] nutzt [Dispatchers.Default]. Tests können z.B. einen TestDispatcher
     * injizieren, ohne dass die Engine ein zusätzliches Constructor-Argument braucht.
     */
    internal var testDispatcher: CoroutineDispatcher? = null

    /** Idempotent — kein zweiter Tick-Loop bei wiederholtem Start mit derselben eventId. */
    fun start(eventId: String) {
        // A different eventId while running goes through stop(), which cancels the old loop.
        if (_running.value && this.eventId == eventId) return
        stop()
        Log.w(TAG, "start eventId=$eventId")
        this.eventId = eventId
        _speedKnots.value = SimulatorConfig.SPEED_DEFAULT_KNOTS
        lastTsMs = 0L
        _running.value = true
        // A new scope is needed on every start because stop() cancels the previous one.
        val newScope = CoroutineScope(SupervisorJob() + (testDispatcher ?: Dispatchers.Default))
        scope = newScope
        tickJob = newScope.launch {
            while (isActive) {
                // The delay comes first, so the first point is produced one interval after start.
                delay(SimulatorConfig.TICK_INTERVAL_MS)
                tick()
            }
        }
    }

    @Synchronized
    fun stop() {
        if (_running.value) Log.w(TAG, "stop eventId=$eventId")
        tickJob?.cancel()
        tickJob = null
        scope?.cancel()
        scope = null
        eventId = ""
        _running.value = false
        // Position is cleared, so after a restart seedPosition takes effect again.
        _position.value = null
        _targetWaypoint.value = null
        lastTsMs = 0L
    }

    /**
     * Setzt die Startposition nur, wenn noch keine Position existiert (idempotent).
     */
    fun seedPosition(lat: Double, lon: Double) {
        // Only the first seed counts while a position exists.
        if (_position.value != null) return
        Log.w(TAG, "seedPosition $lat,$lon")
        _position.value = GeoPoint(lat, lon)
    }

    /** Neuer Ziel-Waypoint. Tick-Loop bewegt die Yacht in Richtung dieser Position. */
    fun setWaypoint(lat: Double, lon: Double) {
        // Ignored while not running or not seeded, because a target needs a start point.
        if (!_running.value || _position.value == null) return
        _targetWaypoint.value = GeoPoint(lat, lon)
    }

    fun setSpeed(knots: Int) {
        // For example, 25 becomes 20 and -3 becomes 0.
        _speedKnots.value = knots.coerceIn(SimulatorConfig.SPEED_MIN_KNOTS, SimulatorConfig.SPEED_MAX_KNOTS)
    }

    /** Ziel wird sofort gelöscht, die Yacht bleibt stehen. */
    fun stopYacht() {
        _targetWaypoint.value = null
    }

    internal suspend fun tick() {
        val currentPos = _position.value ?: return
        val currentTarget = _targetWaypoint.value ?: return
        val knots = _speedKnots.value
        // At zero speed there is no movement and no enqueued point.
        if (knots <= 0) return

        val dtSec = SimulatorConfig.TICK_INTERVAL_MS / 1000.0
        val meters = knots * SimulatorConfig.KNOTS_TO_MPS * dtSec
        val distance = computeDistanceBetween(currentPos, currentTarget)
        val bearing = computeHeading(currentPos, currentTarget)
        // The snap radius is at least 2 m. At 1 knot a step is about 0.51 m, so the yacht lands on
        // the target instead of overshooting.
        val arrived = distance <= meters.coerceAtLeast(SimulatorConfig.ARRIVAL_THRESHOLD_M)

        val nextPos = if (arrived) currentTarget else computeOffset(currentPos, meters, bearing)
        // On the arrival tick the reported speed comes from the shorter remaining distance.
        val traveled = if (arrived) distance else meters

        // stop() cancels the loop under the same lock, so a tick it overtook writes nothing.
        val job = coroutineContext.job
        val tsMs: Long
        val id: String
        synchronized(this) {
            if (!job.isActive) return
            _position.value = nextPos
            if (arrived) _targetWaypoint.value = null

            // Zeitstempel streng monoton, mindestens eine Tick-Länge Abstand.
            tsMs = maxOf(lastTsMs + SimulatorConfig.TICK_INTERVAL_MS, nowMs())
            lastTsMs = tsMs
            id = eventId
        }

        buffer.enqueue(
            PendingGpsPointEntity(
                eventId = id,
                latitude = nextPos.latitude,
                longitude = nextPos.longitude,
                accuracyM = SimulatorConfig.SYNTHETIC_ACCURACY_M,
                speedMps = (traveled / dtSec).toFloat(),
                bearingDeg = bearing.toFloat(),
                timestampMs = tsMs,
                simulated = true,
            )
        )
    }

    /**
     * Test-Hook für deterministische Zeitstempel. Im Prod zeigt das auf [System.currentTimeMillis];
     * Tests können es ersetzen, um das monotone Verhalten zu prüfen.
     */
    internal var nowMs: () -> Long = { System.currentTimeMillis() }

    private companion object {
        const val TAG = "SimulatorEngine"
    }
}
