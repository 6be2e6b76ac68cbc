package com.elrito.yachtquest.gameplay

import android.util.Log
import com.elrito.yachtquest.data.auth.TokenStorage
import com.elrito.yachtquest.data.location.GpsFix
import com.elrito.yachtquest.data.location.PendingGpsBuffer
import com.elrito.yachtquest.data.network.dto.TickPayloadDto
import com.elrito.yachtquest.data.socket.SocketEvent
import com.elrito.yachtquest.data.socket.SocketGateway
import com.elrito.yachtquest.gameplay.simulator.SimulatorEngine
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import java.io.IOException
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.flowOn

/**
 * Posição interpolada entre dois fixes de GPS.
 * [t] em [0,1]; clampado fora do intervalo. Pura → testável sem Android.
 */
fun interpolatedGpsPosition(from: GpsFix, to: GpsFix, t: Float): List<Double> {
    // t outside [0,1] is clamped, e.g. 1.5 returns the to position.
    val f = t.coerceIn(0f, 1f).toDouble()
    return listOf(from.lat + (to.lat - from.lat) * f, from.lon + (to.lon - from.lon) * f)
}

/**
 * Relays live game data (socket state + local GPS buffer) for one active event at a time.
 *
 * Lifecycle: call [connect] when entering an event, [disconnect] when leaving.
 * Exposes hot [StateFlow]s.
 */
@Singleton
class GameEventRelay @Inject constructor(
    private val socketGateway: SocketGateway,
    private val pendingGpsBuffer: PendingGpsBuffer,
    private val tokenStorage: TokenStorage,
    private val soundPlayer: SoundPlayer,
    private val simulatorEngine: SimulatorEngine,
    moshi: Moshi
) {
    private val tickAdapter = moshi.adapter(TickPayloadDto::class.java)
    private val _tick = MutableStateFlow<TickPayloadDto?>(null)
    val tick: StateFlow<TickPayloadDto?> = _tick.asStateFlow()
    /**
     * Snapshot of [tick] before the most recent update. Null until the second tick arrives.
     */
    private val _prevTick = MutableStateFlow<TickPayloadDto?>(null)
    val prevTick: StateFlow<TickPayloadDto?> = _prevTick.asStateFlow()

    /** Wall-clock ms at which the current [tick] was received; 0 until the first tick arrives. */
    private val _tickChangedAtMs = MutableStateFlow(0L)
    val tickChangedAtMs: StateFlow<Long> = _tickChangedAtMs.asStateFlow()

    private val _socketConnected = MutableStateFlow(false)
    val socketConnected: StateFlow<Boolean> = _socketConnected.asStateFlow()

    /** Wall-clock ms when the socket last disconnected; null while connected. */
    private val _socketLostSince = MutableStateFlow<Long?>(null)
    val socketLostSince: StateFlow<Long?> = _socketLostSince.asStateFlow()

    /**
     * Locally buffered GPS points of the current event, stored as [[lat, lon]] pairs.
     */
    private val _localGpsTrack = MutableStateFlow<List<List<Double>>>(emptyList())
    val localGpsTrack: StateFlow<List<List<Double>>> = _localGpsTrack.asStateFlow()

    /** Most recent GPS fix [lat, lon]; used to show a blue dot between broadcast ticks. */
    private val _currentGpsPosition = MutableStateFlow<List<Double>?>(null)
    val currentGpsPosition: StateFlow<List<Double>?> = _currentGpsPosition.asStateFlow()

    /** Most recent compass heading in degrees (0–360). Uses GPS movement when available; falls back to the fix's bearing. */
    private val _currentGpsHeading = MutableStateFlow<Double?>(null)
    val currentGpsHeading: StateFlow<Double?> = _currentGpsHeading.asStateFlow()

    /** WebSocket round-trip time in ms. Null until first pong arrives. */
    private val _pingMs = MutableStateFlow<Long?>(null)
    val pingMs: StateFlow<Long?> = _pingMs.asStateFlow()

    /**
     * Alpha [0f, 1f] for the dimmed local GPS track layer on the map:
     * 1 = fully visible (offline / disconnected), 0 = hidden (socket connected).
     * [startTrackFadeIn] shows it at once; [startTrackFadeOut] fades it out linearly over 5 seconds.
     */
    private val _localTrackAlpha = MutableStateFlow(0f)
    val localTrackAlpha: StateFlow<Float> = _localTrackAlpha.asStateFlow()

    /** Emits once when the backend signals the event has finished. */
    private val _eventFinished = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val eventFinished: SharedFlow<Unit> = _eventFinished.asSharedFlow()

    /** Emits when the backend signals the event is finishing. */
    private val _eventFinishing = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val eventFinishing: SharedFlow<Unit> = _eventFinishing.asSharedFlow()

    private val _phaseChanged = MutableSharedFlow<String>(extraBufferCapacity = 1)
    val phaseChanged: SharedFlow<String> = _phaseChanged.asSharedFlow()

    /**
     * Emits the logout reason when the server forces a logout; stored tokens are cleared first.
     */
    private val _forceLogout = MutableSharedFlow<String>(extraBufferCapacity = 1)
    val forceLogout: SharedFlow<String> = _forceLogout.asSharedFlow()

    /**
     * True while simulator mode is active.
     */
    private val _simulatorMode = MutableStateFlow(false)
    val simulatorMode: StateFlow<Boolean> = _simulatorMode.asStateFlow()

    private var currentEventId: String? = null
    private var relayScope: CoroutineScope? = null
    private var socketJob: Job? = null
    private var gpsJob: Job? = null
    private var latestFixJob: Job? = null
    private var gpsInterpJob: Job? = null
    private var trackFadeJob: Job? = null
    private var lastTickHash: String? = null
    private var wasDisconnected = false

    /**
     * Wall-clock millis of the most recently applied tick. Used by [observeCurrentGpsPosition]
     * to confirm no tick has arrived for more than 2 s before starting the local track fade-in.
     */
    private var lastTickAtMs: Long = 0L

    /** Recreated on every [connect]. */
    private lateinit var soundDetector: SoundEventDetector
    /** Wall-clock ms of the last proximity sound. Drives [maybeRepeatProximityAlarm] so the
     *  alarm repeats every 3 s while the alert lasts. */
    @Volatile
    private var lastProximitySoundAtMs: Long = 0L

    /**
     * Last few fixes, used for the compass heading.
     */
    @Volatile
    private var recentFixes: List<GpsFix> = emptyList()

    private val scopeDispatcher: CoroutineDispatcher
        get() = testDispatcher ?: Dispatchers.Default

    /** Overrides Dispatchers.Default for the relay scope — set in unit tests. */
    internal var testDispatcher: CoroutineDispatcher? = null

    fun connect(eventId: String) {
        // This is a no-op only while a scope exists. After disconnect, the same event id connects
        // again.
        if (currentEventId == eventId && relayScope != null) {
            Log.w(TAG, "connect NO-OP: already connected to $eventId")
            return
        }
        Log.w(TAG, "connect NEW: $eventId (was $currentEventId) pid=${android.os.Process.myPid()}")
        // disconnect clears currentEventId, so the new id must be assigned after it and before the
        // jobs that read it with !!.
        disconnect()
        currentEventId = eventId
        soundDetector = SoundEventDetector()
        lastTickHash = null
        lastTickAtMs = 0L
        wasDisconnected = false
        recentFixes = emptyList()
        // SupervisorJob keeps the socket and GPS collectors independent, so one failing does not
        // cancel the others.
        relayScope = CoroutineScope(SupervisorJob() + scopeDispatcher)
        startSocket()
        observeLocalGpsTrack()
        observeCurrentGpsPosition()
    }

    /**
     * Toggles the client-side simulator: ON starts [simulatorEngine] for the current event,
     * OFF stops it. [simulatorMode] is updated first.
     */
    fun setSimulatorMode(enabled: Boolean) {
        // Mode and log change only on an actual toggle. The engine start or stop below still runs
        // on every call.
        if (_simulatorMode.value != enabled) {
            Log.w(TAG, "simulatorMode=$enabled for $currentEventId")
            _simulatorMode.value = enabled
        }
        val evId = currentEventId
        // Enabling with no current event sets the mode flag but does not start the engine.
        if (enabled && evId != null) {
            simulatorEngine.start(evId)
        } else if (!enabled) {
            simulatorEngine.stop()
        }
    }

    fun disconnect() {
        Log.w(TAG, "disconnect: $currentEventId")
        socketJob?.cancel()
        gpsJob?.cancel()
        latestFixJob?.cancel()
        trackFadeJob?.cancel()
        relayScope?.cancel()
        relayScope = null
        socketGateway.disconnect()
        _tick.value = null
        _prevTick.value = null
        _tickChangedAtMs.value = 0L
        _socketConnected.value = false
        _socketLostSince.value = null
        _localGpsTrack.value = emptyList()
        // Cancelling the animation before clearing the position stops a running frame from writing
        // it back.
        gpsInterpJob?.cancel()
        _currentGpsPosition.value = null
        _currentGpsHeading.value = null
        _pingMs.value = null
        recentFixes = emptyList()
        _localTrackAlpha.value = 0f
        // Leaving an event always turns simulator mode off.
        _simulatorMode.value = false
        simulatorEngine.stop()
        currentEventId = null
    }

    private fun startSocket() {
        socketJob?.cancel()
        socketJob = relayScope?.launch {
            // Whether the socket flow completes or throws, it is re-collected after 3 s. The loop
            // stops only when the scope is cancelled. A caught cancellation still ends it, because
            // delay throws on a cancelled job.
            while (isActive) {
                try {
                    socketGateway.events(currentEventId!!).collect { event ->
                        handleSocketEvent(event)
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "socket flow ended, retry in 3s: ${e.message}")
                }
                delay(3_000L)
            }
        }
    }

    private fun handleSocketEvent(event: SocketEvent) {
        Log.d(TAG, "handleSocketEvent: ${event::class.simpleName}")
        when (event) {
            is SocketEvent.Connected -> {
                Log.d(TAG, "connected wasDisconnected=$wasDisconnected alpha=${_localTrackAlpha.value}")
                _socketConnected.value = true
                _socketLostSince.value = null
                // The fade-out runs only after a disconnect or error. The first Connected leaves
                // alpha unchanged.
                if (wasDisconnected) {
                    // Fade the local track out now that live data is back.
                    startTrackFadeOut()
                }
                wasDisconnected = false
            }
            is SocketEvent.Disconnected -> {
                Log.d(TAG, "disconnected")
                _socketConnected.value = false
                // Each disconnect or connect error overwrites the timestamp with the time of the
                // latest failure.
                _socketLostSince.value = System.currentTimeMillis()
                wasDisconnected = true
                startTrackFadeIn()
            }
            is SocketEvent.ConnectError -> {
                Log.d(TAG, "connect error: ${event.message}")
                _socketConnected.value = false
                _socketLostSince.value = System.currentTimeMillis()
                wasDisconnected = true
                startTrackFadeIn()
            }
            is SocketEvent.StateUpdate -> applyTick(event.rawPayload)
            is SocketEvent.EventFinished -> {
                simulatorEngine.stop()
                // tryEmit never suspends. With no collector subscribed, the signal is dropped.
                _eventFinished.tryEmit(Unit)
            }
            is SocketEvent.EventFinishing -> {
                _eventFinishing.tryEmit(Unit)
            }
            is SocketEvent.PhaseTransition -> {
                // The "finished" phase is routed to eventFinished and never reaches phaseChanged.
                if (event.phase == "finished") {
                    simulatorEngine.stop()
                    _eventFinished.tryEmit(Unit)
                } else {
                    _phaseChanged.tryEmit(event.phase)
                }
            }
            is SocketEvent.ForceLogout -> {
                // Tokens are cleared before the reason is emitted, so collectors already see empty
                // storage.
                tokenStorage.clear()
                _forceLogout.tryEmit(event.reason ?: "Вы вошли с другого устройства")
            }
            is SocketEvent.Pong -> _pingMs.value = event.rttMs
            is SocketEvent.RawNamedEvent -> Unit
        }
    }

    private fun applyTick(rawPayload: String) {
        if (rawPayload.isBlank()) return
        // The duplicate key is the payload's hash code followed by its length, e.g. hash 12345 and
        // length 80 give "1234580". An identical payload string always gives the same key and is
        // skipped.
        val tickHash = "${rawPayload.hashCode()}${rawPayload.length}"
        if (tickHash == lastTickHash) return
        // The key is stored before parsing, so a payload that fails to parse is not retried or
        // logged again if it arrives again unchanged.
        lastTickHash = tickHash
        val parsed = try {
            tickAdapter.fromJson(rawPayload)
        } catch (e: JsonDataException) {
            Log.w(TAG, "applyTick JsonDataException: ${e.message} payload=${rawPayload.take(200)}")
            null
        } catch (e: IOException) {
            Log.w(TAG, "applyTick IOException: payload=${rawPayload.take(200)}")
            null
        } ?: return
        val userId = tokenStorage.userId
        // Without a stored user id the tick is used unchanged and no player is marked isSelf.
        val withSelf = userId?.let { selfId ->
            parsed.copy(players = parsed.players.map { p ->
                if (p.userId == selfId) p.copy(isSelf = true) else p
            })
        } ?: parsed
        // Sounds are detected before tick and prevTick are updated.
        val soundEvents = soundDetector.detect(withSelf, userId)
        soundEvents.forEach(::playSound)
        maybeRepeatProximityAlarm(withSelf)
        // In simulator mode, hand the self-player's position from the tick to the simulator.
        if (_simulatorMode.value) {
            // The self-player's position is passed only when it has at least two entries.
            withSelf.players.firstOrNull { it.isSelf }?.position
                ?.takeIf { it.size >= 2 }
                ?.let { pos -> simulatorEngine.seedPosition(pos[0], pos[1]) }
        }
        // The old tick must be saved here before tick is overwritten below.
        _prevTick.value = _tick.value
        _tick.value = withSelf
        _tickChangedAtMs.value = System.currentTimeMillis()
        lastTickAtMs = System.currentTimeMillis()
    }

    /**
     * Re-plays the proximity sound every [PROXIMITY_ALARM_REPEAT_MS] while the self-player still
     * has a proximity alert or an active penalty.
     */
    private fun maybeRepeatProximityAlarm(tick: TickPayloadDto) {
        val self = tick.players.firstOrNull { it.isSelf } ?: return
        val isAlert = self.proximityAlert || self.penaltyActive
        if (!isAlert) return
        val now = System.currentTimeMillis()
        // Proximity sounds from the detector also stamp lastProximitySoundAtMs, so both share one
        // 3 s window. After a sound at t, a tick at t+1 s is silent and one at t+3 s replays.
        if (now - lastProximitySoundAtMs < PROXIMITY_ALARM_REPEAT_MS) return
        lastProximitySoundAtMs = now
        soundPlayer.playProximity()
    }

    private fun playSound(event: SoundEvent) {
        when (event) {
            SoundEvent.Newline -> soundPlayer.playNewline()
            SoundEvent.Captured -> soundPlayer.playCaptured()
            SoundEvent.Stole -> soundPlayer.playStole()
            SoundEvent.TerritoryLost -> soundPlayer.playTerritoryLost()
            SoundEvent.Proximity -> {
                // Stamped here so the repeat logic does not replay right after this sound.
                lastProximitySoundAtMs = System.currentTimeMillis()
                soundPlayer.playProximity()
            }
            SoundEvent.Intercepted -> soundPlayer.playIntercepted()
            SoundEvent.Interceptor -> soundPlayer.playInterceptedEnemy()
            SoundEvent.Intruded -> soundPlayer.playIntruded()
        }
    }

    private fun observeLocalGpsTrack() {
        gpsJob?.cancel()
        gpsJob = relayScope?.launch {
            pendingGpsBuffer.observeAll(currentEventId!!)
                .flowOn(Dispatchers.Default)
                .collect { points ->
                    _localGpsTrack.value = points.map { listOf(it.latitude, it.longitude) }
                }
        }
    }

    /**
     * Collects the latest GPS fix, keeps a short fix history and animates the position marker
     * from the previous fix to the new one at ~10 Hz.
     *
     * The compass heading is computed from fix-to-fix movement, falling back to the fix's
     * own bearing.
     */
    private fun observeCurrentGpsPosition() {
        latestFixJob?.cancel()
        latestFixJob = relayScope?.launch {
            var prevFix: GpsFix? = null
            pendingGpsBuffer.latestFix.collect { fix ->
                if (fix != null) {
                    // Keeps at most the five newest fixes.
                    recentFixes = (recentFixes + fix).takeLast(RECENT_FIXES_WINDOW)
                    // This compares the fix time with the last applied tick. Before any tick
                    // lastTickAtMs is 0, so the first fix always counts as live mode.
                    val isLiveMode = fix.timestampMs - lastTickAtMs > 2_000L
                    // The fade-in starts only from fully hidden. A fade-out that is still running
                    // (alpha between 0 and 1) is left to finish.
                    if (isLiveMode && _localTrackAlpha.value == 0f) {
                        startTrackFadeIn()
                    }
                }

                // This also runs for a null fix. The heading then comes only from the retained
                // recentFixes, or is null.
                val gpsHeading = computeHeadingFromFixes(recentFixes) ?: fix?.bearingDeg?.toDouble()
                _currentGpsHeading.value = gpsHeading

                // Only one animation writes the position at a time. A new fix cancels the running
                // one mid-way.
                gpsInterpJob?.cancel()
                // The previous fix is captured before prevFix moves on, so the animation runs from
                // the old fix to the new one.
                val pFix = prevFix
                prevFix = fix
                gpsInterpJob = if (fix != null) {
                    relayScope?.launch {
                        if (pFix == null) {
                            _currentGpsPosition.value = listOf(fix.lat, fix.lon)
                            return@launch
                        }
                        // Animation length follows the fix spacing within 200–2000 ms. Fixes 1000
                        // ms apart animate over 1000 ms, 50 ms apart over 200 ms, and 5 s apart
                        // over 2000 ms.
                        val durationMs = (fix.timestampMs - pFix.timestampMs)
                            .coerceIn(GPS_ANIM_MIN_MS, GPS_ANIM_MAX_MS)
                        // Progress is measured from the previous fix's timestamp, not from when
                        // this fix is collected. If more than durationMs has already passed, alpha
                        // is 1 on the first frame and the marker jumps straight to the new fix.
                        val startMs = pFix.timestampMs
                        while (isActive) {
                            val alpha = ((System.currentTimeMillis() - startMs).toFloat() / durationMs)
                                .coerceIn(0f, 1f)
                            _currentGpsPosition.value = interpolatedGpsPosition(pFix, fix, alpha)
                            if (alpha >= 1f) break
                            delay(GPS_ANIM_FRAME_MS)
                        }
                        // Snap to the exact destination.
                        _currentGpsPosition.value = listOf(fix.lat, fix.lon)
                    }
                } else {
                    // A null fix clears the marker and leaves no animation job.
                    _currentGpsPosition.value = null
                    null
                }
            }
        }
    }

    private fun startTrackFadeOut() {
        trackFadeJob?.cancel()
        // The fade always restarts from fully visible, whatever alpha was before.
        _localTrackAlpha.value = 1f
        trackFadeJob = relayScope?.launch {
            // 100 steps of 50 ms give the 5-second fade. Alpha drops by 0.01 per step and ends at
            // exactly 0.
            val steps = 100
            for (i in 0 until steps) {
                delay(50L)
                _localTrackAlpha.value = 1f - (i + 1).toFloat() / steps
            }
        }
    }

    private fun startTrackFadeIn() {
        trackFadeJob?.cancel()
        // Snap visible immediately — no delay before showing the offline-track marker.
        _localTrackAlpha.value = 1f
    }

    private fun computeHeadingFromFixes(fixes: List<GpsFix>): Double? {
        // The heading uses the first and last of at most the three newest fixes, out of the five
        // retained.
        val window = fixes.takeLast(HEADING_WINDOW)
        // With fewer than two fixes there is no movement to measure. The caller then falls back to
        // the fix's bearing.
        if (window.size < 2) return null
        val p1 = window.first(); val p2 = window.last()
        val dLon = Math.toRadians(p2.lon - p1.lon)
        val lat1 = Math.toRadians(p1.lat); val lat2 = Math.toRadians(p2.lat)
        val y = sin(dLon) * cos(lat2)
        val x = cos(lat1) * sin(lat2) - sin(lat1) * cos(lat2) * cos(dLon)
        // atan2 returns -180..180 degrees. Adding 360 and taking the remainder maps this to
        // 0..360, e.g. -90 becomes 270.
        return (Math.toDegrees(atan2(y, x)) + 360.0) % 360.0
    }

    companion object {
        private const val TAG = "GameEventRelay"
        /** Proximity alarm re-plays on this cadence while the self-player still has a
         *  proximity alert or an active penalty. */
        const val PROXIMITY_ALARM_REPEAT_MS = 3_000L
        private const val HEADING_WINDOW = 3
        private const val RECENT_FIXES_WINDOW = 5
        const val GPS_ANIM_FRAME_MS = 100L
        const val GPS_ANIM_MIN_MS = 200L
        const val GPS_ANIM_MAX_MS = 2_000L
    }
}
