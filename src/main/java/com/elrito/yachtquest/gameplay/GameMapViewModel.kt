/*
 * Drives the game map screen for one event. It connects the shared relay for the event id taken
 * from saved state and loads the event. It then folds the relay's tick, socket, GPS, phase and
 * logout flows, plus the simulator engine's waypoint and speed, into one GameMapUiState flow. A
 * per-second countdown loop reads the server clock and plays cue sounds, and an interpolation loop
 * animates player positions from the previous tick to the current one. User actions either bump
 * counters and flags in the state or go to the simulator engine and position services. The relay
 * socket outlives the view model, and whether it is closed on clear depends on which of
 * endSession() and leaveGame() ran last.
 */
package com.elrito.yachtquest.gameplay

import android.util.Log
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.elrito.yachtquest.data.auth.TokenStorage
import com.elrito.yachtquest.data.events.EventsDataSource
import com.elrito.yachtquest.data.events.EventsError
import com.elrito.yachtquest.data.location.PositionServices
import com.elrito.yachtquest.data.network.dto.EventDto
import com.elrito.yachtquest.data.network.dto.TickPayloadDto
import com.elrito.yachtquest.data.network.dto.TickPlayerDto
import com.elrito.yachtquest.data.time.ServerClock
import com.elrito.yachtquest.gameplay.simulator.SimulatorEngine
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update

/**
 * Every write to the state goes through MutableStateFlow.update, which retries on a concurrent
 * change, so coroutines on viewModelScope build on the latest value instead of overwriting one
 * another.
 */
@HiltViewModel
class GameMapViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val repository: EventsDataSource,
    internal val relay: GameEventRelay,
    private val tokenStorage: TokenStorage,
    private val serverClock: ServerClock,
    private val soundPlayer: SoundPlayer,
    private val simulatorEngine: SimulatorEngine,
    private val positionServices: PositionServices
) : ViewModel() {

    /**
     * A missing eventId argument gives an empty id. init then skips connecting, loading and
     * observing, so the state keeps its defaults.
     */
    private val eventId: String = savedStateHandle["eventId"] ?: ""

    /**
     * This is internal, so code in the module, such as the collectors handed this view model, can
     * update it directly. The screen reads only the read-only view below.
     */
    internal val _state = MutableStateFlow(GameMapUiState(eventId = eventId))
    val state: StateFlow<GameMapUiState> = _state.asStateFlow()

    /**
     * Only one countdown loop runs at a time, because startLocalTimer cancels the stored job
     * before replacing it.
     */
    private var timerJob: Job? = null

    // Whether onCleared() disconnects the relay socket. endSession() turns it on;
    // leaveGame() disconnects directly and turns it off.
    private var disconnectOnClear: Boolean = false

    // Throttle stamps of the GPS track and position collectors.
    internal var lastGpsTrackMs: Long = 0L
    internal var lastGpsPosMs: Long = 0L

    // Interpolation
    private var interpolationJob: Job? = null
    /**
     * This is the length of one position animation: a player reaches its new tick position after
     * this many milliseconds.
     */
    private val tickIntervalMs = 1000L
    /**
     * Decides, for each displayed second, which cue to play. startLocalTimer resets it whenever
     * the countdown restarts.
     */
    private val countdownSounds = CountdownSoundDetector()

    init {
        Log.w(TAG, "VM CREATED eventId=$eventId hash=${hashCode()} pid=${android.os.Process.myPid()}")
        // With a blank id nothing is connected or loaded. Otherwise the relay is connected first;
        // refresh and observeRelay then start their work in coroutines.
        if (eventId.isNotBlank()) {
            // Connect via relay — socket lives outside ViewModel, survives recreation
            relay.connect(eventId)
            refresh()
            observeRelay()
        }
    }

    /**
     * Copies the relay's current values into the state once, then launches one collector per relay
     * or simulator flow. Each collector keeps its field in step for as long as viewModelScope
     * lives.
     */
    private fun observeRelay() {
        // Restore initial state from relay (handles ViewModel recreation)
        val lastTick = relay.tick.value
        // With a cached tick, the player marked isSelf supplies the colour and last coordinates.
        // The previous colour is kept when no such player is present.
        if (lastTick != null) {
            val self = lastTick.players.find { it.isSelf }
            _state.update { it.copy(
                tick = lastTick,
                socketConnected = relay.socketConnected.value,
                localGpsTrack = relay.localGpsTrack.value,
                currentGpsPosition = relay.currentGpsPosition.value,
                currentGpsHeading = relay.currentGpsHeading.value,
                visualState = deriveVisualState(lastTick),
                competitionStarted = lastTick.phase == "competition",
                selfColor = self?.color ?: it.selfColor,
                lastLat = self?.position?.getOrNull(0),
                lastLon = self?.position?.getOrNull(1),
                pingMs = relay.pingMs.value,
                socketLostSince = relay.socketLostSince.value,
                localTrackAlpha = relay.localTrackAlpha.value.toFloat()
            ) }
        } else {
            // Without a tick, only the relay's scalar values are copied. Tick-derived fields keep
            // their defaults until the tick collector sees a tick.
            _state.update { it.copy(
                socketConnected = relay.socketConnected.value,
                localGpsTrack = relay.localGpsTrack.value,
                currentGpsPosition = relay.currentGpsPosition.value,
                currentGpsHeading = relay.currentGpsHeading.value,
                pingMs = relay.pingMs.value,
                socketLostSince = relay.socketLostSince.value,
                localTrackAlpha = relay.localTrackAlpha.value.toFloat()
            ) }
        }

        // Each relay flow is mirrored into the state by its collector. A flow's first emission is its
        // current value, which may have changed since it was copied above (the socket connects on
        // its own thread), so the plain mirrors take it too; the throttled GPS ones skip it.
        viewModelScope.launch {
            relay.tick.collect(TickCollector(this@GameMapViewModel))
        }
        viewModelScope.launch {
            relay.socketConnected.collect(SocketConnectedCollector(this@GameMapViewModel))
        }
        viewModelScope.launch {
            relay.socketLostSince.collect(SocketLostSinceCollector(this@GameMapViewModel))
        }
        viewModelScope.launch {
            relay.pingMs.collect(PingCollector(this@GameMapViewModel))
        }
        viewModelScope.launch {
            relay.localGpsTrack.drop(1).collect(LocalGpsTrackCollector(this@GameMapViewModel))
        }
        viewModelScope.launch {
            relay.currentGpsPosition.drop(1).collect(GpsPositionCollector(this@GameMapViewModel))
        }
        viewModelScope.launch {
            relay.currentGpsHeading.collect(GpsHeadingCollector(this@GameMapViewModel))
        }
        viewModelScope.launch {
            relay.localTrackAlpha.collect(LocalTrackAlphaCollector(this@GameMapViewModel))
        }
        viewModelScope.launch {
            // The finish sound plays for every emission, before the collector handles that
            // emission.
            relay.eventFinished
                .onEach { soundPlayer.playFinished() }
                .collect(EventFinishedCollector(this@GameMapViewModel))
        }
        viewModelScope.launch {
            relay.eventFinishing.collect(EventFinishingCollector(this@GameMapViewModel))
        }

        viewModelScope.launch {
            // Every phase restarts the timer with the event's new state. Phases other than these
            // three produce no announcement.
            val phaseTimer = PhaseChangeCollector(this@GameMapViewModel)
            relay.phaseChanged.collect { phase ->
                phaseTimer.emit(phase)
                // Competition maps to the start announcement, finished to game over, and
                // preparation to the same label the timer shows once preparation ends. Any other
                // phase returns from this emission after the timer collector has run.
                val label = when (phase) {
                    "competition" -> ANNOUNCE_START
                    "finished" -> ANNOUNCE_GAME_OVER
                    "preparation" -> "Соревнование скоро"
                    else -> return@collect
                }
                _state.update { it.copy(announcement = label, timerLabel = label) }
                // A finished phase also sets eventFinished, which acknowledgeNavigation clears
                // again.
                if (phase == "finished") _state.update { it.copy(eventFinished = true) }
            }
        }

        // ── Simulator engine observers ─────────────────────────────────
        // Mirror the simulator's target waypoint and speed into the UI state.
        viewModelScope.launch {
            simulatorEngine.targetWaypoint.collect(SimulatorWaypointCollector(this@GameMapViewModel))
        }
        viewModelScope.launch {
            simulatorEngine.speedKnots.collect(SimulatorSpeedCollector(this@GameMapViewModel))
        }

        // Force-logout: the server ended this session (the relay has already cleared the
        // credentials); flag the navigation to sign-in and end the session.
        viewModelScope.launch {
            relay.forceLogout.collect(ForceLogoutCollector(this@GameMapViewModel))
        }
    }

    /**
     * Starts nothing when the id is blank, when simulator mode is unknown (null, as when the user
     * is not among the participants) or when the event has finished. Otherwise it starts either
     * the simulator source or the real source.
     */
    private fun startPositionSource(isSimulator: Boolean?, isFinished: Boolean) {
        if (eventId.isBlank() || isSimulator == null || isFinished) return
        if (isSimulator) positionServices.startSimulator(eventId) else positionServices.startReal(eventId)
    }

    /**
     * Stops every position source and marks the socket for closing in onCleared. It does not close
     * the socket itself.
     */
    internal fun endSession() {
        positionServices.stopAll()
        disconnectOnClear = true
    }

    fun leaveGame() {
        // Ignored while a leave request is in flight or after one succeeded, so a second tap sends
        // no second request.
        if (_state.value.leavingGame || _state.value.leftGame) return
        _state.update { it.copy(leavingGame = true, errorMessage = null) }
        viewModelScope.launch {
            try {
                repository.leaveEvent(eventId)
            } catch (e: Exception) {
                Log.w(TAG, "leaveGame FAIL: ${e.message}")
                _state.update { it.copy(leavingGame = false, errorMessage = e.message ?: "Не удалось выйти") }
                return@launch
            }
            // Teardown happens only after the server accepted the leave. Position sources stop and
            // the socket closes here. disconnectOnClear is cleared so onCleared does not close the
            // socket again.
            positionServices.stopAll()
            relay.disconnect()
            disconnectOnClear = false
            _state.update { it.copy(leavingGame = false, leftGame = true) }
        }
    }

    /**
     * Runs from init and is public for retries. Each successful load replaces the event and
     * recomputes simulator mode and colour. It may start a position source and restarts the
     * countdown from the new snapshot.
     */
    fun refresh() {
        _state.update { it.copy(loading = true, errorMessage = null) }
        viewModelScope.launch {
            try {
                val event = repository.getById(eventId)
                val zLat1 = event.gameZone.lat1
                val zLon1 = event.gameZone.lon1
                val zLat2 = event.gameZone.lat2
                val zLon2 = event.gameZone.lon2
                val zPoly = event.gameZone.polygon
                Log.d(TAG, "refresh: loaded gameZone lat1=$zLat1 lon1=$zLon1 lat2=$zLat2 lon2=$zLon2 polygon=${zPoly?.size}")
                _state.update { it.copy(
                    loading = false,
                    event = event,
                    eventFinished = event.state == "finished"
                ) }

                // Detect simulator mode from participants (before starting timer)
                val userId = tokenStorage.userId
                // The user's own entry is matched by the stored user id. If none matches,
                // isSimulator is null, so the relay mode stays as it was and no position source
                // starts.
                val self = event.participants?.find { it.userId == userId }
                val isSimulator = self?.simulator
                if (isSimulator != null) relay.setSimulatorMode(isSimulator)
                _state.update { it.copy(simulatorMode = isSimulator, selfColor = self?.color) }
                startPositionSource(isSimulator, event.state == "finished")

                // Started last, with the freshly loaded event, and it replaces any countdown
                // already running.
                startLocalTimer(event)
            } catch (e: Exception) {
                // Session revoked server-side: clear credentials and flag
                // navigateToLogin instead of showing a generic error.
                if (e is EventsError.Unauthorized) {
                    tokenStorage.clear()
                    _state.update {
                        it.copy(loading = false, navigateToLogin = true, forceLogoutReason = "session_expired")
                    }
                    return@launch
                }
                // Any other failure keeps the previously loaded event and shows the exception
                // message, or a fallback text.
                _state.update { it.copy(loading = false, errorMessage = e.message ?: "Ошибка загрузки") }
            }
        }
    }

    // ── Local countdown timer with sound effects ─────────────────────

    internal fun startLocalTimer(event: EventDto) {
        // Cancels the previous countdown and resets the cue detector. The new loop then, once per
        // second, computes the seconds left for the given event from server time, keeps the shown
        // value from rising, plays the matching cue and writes the label, seconds and clock offset
        // into the state.
        timerJob?.cancel()
        countdownSounds.reset()
        timerJob = viewModelScope.launch {
            // This is reset for each new timer, so a restart after a phase change may show a
            // larger number than the old countdown did.
            var lastShown: Long? = null
            while (isActive) {
                val nowMs = serverClock.nowMs()
                val (rawSeconds, label) = computeRemainingSec(event, nowMs)
                // Example: with 42 shown, a stale clock that yields 43 keeps 42 on screen; the
                // next pass yielding 41 shows 41.
                val seconds = clampMonotonic(lastShown, rawSeconds)
                lastShown = seconds

                // Sound effects — driven by the exact second value the player sees
                when (countdownSounds.onTick(seconds, event.state)) {
                    CountdownCue.DIGIT -> {
                        // The voice clip for this second is tried first. When it reports false,
                        // the generic tick sound plays instead.
                        if (!soundPlayer.playCountdownVoice(seconds)) {
                            soundPlayer.playCountdownTick()
                        }
                    }
                    CountdownCue.BEEP_SINGLE -> soundPlayer.playBeepSingle()
                    CountdownCue.BEEP_DOUBLE -> soundPlayer.playBeepDouble()
                    else -> Unit
                }

                _state.update { it.copy(
                    timerLabel = label,
                    remainingSec = seconds,
                    clockOffsetMs = if (serverClock.isSynced) serverClock.offsetMs else null
                ) }

                // The event passed in is the snapshot from refresh() or from the last relay phase
                // change, which restarts this timer with the new state. Reaching zero ends the
                // loop for good.
                if (seconds <= 0) {
                    // A competition reaching zero plays the end whistle. It then plays the
                    // early-end clip if a finish was already announced, and the finished clip
                    // otherwise. The announcement text follows the same choice.
                    if (event.state == "competition") {
                        soundPlayer.playWhistleEnd()
                        if (_state.value.finishAnnounced) {
                            soundPlayer.playEarlyEnd()
                        } else {
                            soundPlayer.playFinished()
                        }
                        val msg = if (_state.value.finishAnnounced) ANNOUNCE_EARLY_END else ANNOUNCE_GAME_OVER
                        _state.update { it.copy(announcement = msg) }
                    } else if (event.state == "finished") {
                        // nothing to announce
                    } else if (event.state == "preparation") {
                        // At the end of preparation the start whistle and start clip play, and the
                        // start announcement is shown. The timer label then stays fixed until a
                        // phase change restarts the timer.
                        soundPlayer.playWhistleStart()
                        soundPlayer.playStarted()
                        _state.update { it.copy(timerLabel = "Соревнование скоро", announcement = ANNOUNCE_START) }
                    } else if (event.state == "scheduled") {
                        _state.update { it.copy(timerLabel = "Соревнование скоро") }
                    }
                    // Unknown states, and a start time that cannot be parsed (which yields 0 at
                    // once), also stop the loop here on the first pass.
                    break
                }
                delay(1_000)
            }
        }
    }

    // ── Position interpolation ───────────────────────────────────────

    internal fun startInterpolation() {
        // Replaces any running animation. prevTick, tick and prevTickTimestampMs are captured once
        // at launch, so following a tick that arrives mid-animation takes a new call.
        interpolationJob?.cancel()
        interpolationJob = viewModelScope.launch {
            // Without both ticks nothing is animated and nothing is snapped, so the state keeps
            // its current tick.
            val prev = _state.value.prevTick ?: run {
                return@launch
            }
            val to = _state.value.tick ?: run {
                return@launch
            }
            val fromMillis = _state.value.prevTickTimestampMs

            while (isActive) {
                val now = System.currentTimeMillis()
                // This gives about ten frames at 100 ms each. Example: 250 ms after the previous
                // tick, t is 0.25 and each player sits a quarter of the way along. After 1000 ms
                // the helper returns null and the loop ends.
                val frameTick = interpolatedTick(prev, to, fromMillis, now, tickIntervalMs) ?: break
                _state.update { it.copy(tick = frameTick) }
                delay(100)
            }
            // Snap to final target
            _state.update { it.copy(tick = to) }
        }
    }

    fun clearError() = _state.update { it.copy(errorMessage = null) }

    fun clearAnnouncement() = _state.update { it.copy(announcement = null) }

    /**
     * Clears both one-shot flags together, including an eventFinished set by refresh or by a
     * finished phase.
     */
    fun acknowledgeNavigation() {
        _state.update { it.copy(navigateToLogin = false, eventFinished = false) }
    }

    fun onMapTap(lat: Double, lon: Double) {
        // Simulator controls act only when simulator mode is known to be on; null counts as off.
        // The same guard applies to speed and stop.
        if (_state.value.simulatorMode != true) return
        simulatorEngine.setWaypoint(lat, lon)
    }

    fun setSimulatorSpeed(knots: Int) {
        if (_state.value.simulatorMode != true) return
        simulatorEngine.setSpeed(knots)
    }

    fun stopSimulatorYacht() {
        if (_state.value.simulatorMode != true) return
        simulatorEngine.stopYacht()
    }

    fun centerOnGps() {
        // Just trigger a camera center — GPS track already shows position
        if (_state.value.followMode) return // already following
        // The request is a counter rather than a flag, so every call changes the state value, even
        // on repeated taps.
        _state.update { it.copy(centerOnGpsTrigger = it.centerOnGpsTrigger + 1) }
    }

    fun toggleFollowMode() {
        val wasFollowing = _state.value.followMode
        _state.update { it.copy(followMode = !wasFollowing) }
        // When turning ON, also center immediately
        if (!wasFollowing) _state.update { it.copy(centerOnGpsTrigger = it.centerOnGpsTrigger + 1) }
    }

    /**
     * The zoom requests use counters for the same reason as centering: every tap produces a new
     * state value.
     */
    fun zoomIn() = _state.update { it.copy(zoomInTrigger = it.zoomInTrigger + 1) }
    fun zoomOut() = _state.update { it.copy(zoomOutTrigger = it.zoomOutTrigger + 1) }

    fun toggleFullscreen() = _state.update { it.copy(fullscreen = !it.fullscreen) }

    override fun onCleared() {
        Log.d(TAG, "GameMapViewModel destroyed for $eventId hash=${hashCode()} disconnectOnClear=$disconnectOnClear")
        // Both loops are cancelled explicitly before the socket decision below.
        interpolationJob?.cancel()
        timerJob?.cancel()
        // The socket is closed only if endSession() was the last thing to set the flag (game end
        // or forced logout). Leaving clears it.
        if (disconnectOnClear) relay.disconnect()
        super.onCleared()
    }

    companion object {
        private const val TAG = "GameMapViewModel"

        const val ANNOUNCE_GAME_OVER = "КОНЕЦ ИГРЫ"
        const val ANNOUNCE_START = "СТАРТ!"
        const val ANNOUNCE_EARLY_END = "ДОСРОЧНЫЙ КОНЕЦ ИГРЫ"

        /**
         * Milliseconds per minute, used to convert the event's minute fields.
         */
        private const val MIN_MS = 60L * 1000L

        /**
         * Checks the self player in priority order: penalty first, then proximity alert, then lost
         * territory. Lost territory applies only in the competition phase, when territory is null
         * or empty. With no self player, or none of these, the result is Normal.
         */
        internal fun deriveVisualState(tick: TickPayloadDto): VisualState {
            val self = tick.players.find { it.isSelf } ?: return VisualState.Normal
            if (self.penaltyActive) return VisualState.PenaltyActive
            if (self.proximityAlert) return VisualState.ProximityAlert
            if ((self.territory?.isNotEmpty() != true) && tick.phase == "competition") return VisualState.LostTerritory
            return VisualState.Normal
        }

        // Epoch-ms for an ISO-8601 UTC timestamp ("...Z"), computed timezone-independent.
        internal fun parseIsoUtcMs(iso: String?): Long? {
            iso ?: return null
            // A new formatter is made per call, since SimpleDateFormat is not thread-safe. The
            // pattern needs millisecond digits and a literal Z, so a string without the fraction
            // fails to parse and yields null.
            val fmt = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
            fmt.timeZone = TimeZone.getTimeZone("UTC")
            return try { fmt.parse(iso)?.time } catch (_: Exception) { null }
        }

        internal fun computeRemainingSec(
            event: EventDto,
            nowMs: Long
        ): Pair<Long, String> {
            // Without a parseable start time, every state gets 0 seconds and the generic label,
            // which stops the countdown on its first pass.
            val startMs = parseIsoUtcMs(event.startAt) ?: return 0L to "Осталось"
            return when (event.state) {
                "competition" -> {
                    // The competition end is the recorded competition start (or start plus
                    // preparation minutes), plus game minutes, capped by endsAt when present.
                    // Example: start T, 10 preparation and 30 game minutes, no other stamps, gives
                    // an end at T + 2,400,000 ms. At T + 2,399,500 ms, the 500 ms left truncate to
                    // 0 seconds.
                    val competitionStartMs = parseIsoUtcMs(event.competitionStartedAt)
                        ?: (startMs + event.prepMinutes * MIN_MS)
                    val gameEndMs = competitionStartMs + event.gameMinutes * MIN_MS
                    val endsAtMs = parseIsoUtcMs(event.endsAt)
                    val remainingMs = if (endsAtMs != null) minOf(gameEndMs, endsAtMs) else gameEndMs
                    (maxOf(0L, (remainingMs - nowMs) / 1000L) to "До конца игры")
                }
                "preparation" -> {
                    // Preparation ends prepMinutes after startAt. Past that instant the result is
                    // clamped to 0.
                    val remainingMs = startMs + event.prepMinutes * MIN_MS
                    (maxOf(0L, (remainingMs - nowMs) / 1000L) to "До конца подготовки")
                }
                "finished" -> (0L to "Завершено")
                "scheduled" -> (maxOf(0L, (startMs - nowMs) / 1000L) to "До старта")
                else -> (0L to "Осталось")
            }
        }

        // Never display a higher second value than one already shown this tick-chain;
        // a transient stale nowMs() freezes the countdown briefly instead of jumping it forward.
        internal fun clampMonotonic(shown: Long?, candidate: Long): Long =
            if (shown == null) candidate else minOf(shown, candidate)

        /**
         * Returns the elapsed share of the interval, clamped to 0..1. For example, 250 of 1000 ms
         * gives 0.25, negative elapsed time gives 0, and overshoot gives 1.
         */
        internal fun interpolationFraction(elapsedMs: Long, intervalMs: Long): Float =
            (elapsedMs.toFloat() / intervalMs).coerceIn(0f, 1f)

        internal fun interpolatePlayers(
            from: TickPayloadDto,
            to: TickPayloadDto,
            t: Float
        ): List<TickPlayerDto> {
            // Walks the new tick's players and matches each to the previous tick by participantId.
            // Players only in the previous tick are dropped. A player without a match, or without
            // two coordinates in either tick, keeps its new position.
            return to.players.map { toPlayer ->
                val fromPlayer = from.players.find { it.participantId == toPlayer.participantId }
                val fromPos = fromPlayer?.position
                val toPos = toPlayer.position
                if (fromPos != null && fromPos.size >= 2 && toPos != null && toPos.size >= 2) {
                    // Each of the two coordinates is blended linearly; for example, going from
                    // 10.0 to 10.4 at t = 0.25 gives 10.1.
                    val lon = fromPos[0] + (toPos[0] - fromPos[0]) * t
                    val lat = fromPos[1] + (toPos[1] - fromPos[1]) * t
                    toPlayer.copy(position = listOf(lon, lat))
                } else {
                    toPlayer
                }
            }
        }

        // null = caller should snap straight to `to` (animation already finished).
        internal fun interpolatedTick(
            from: TickPayloadDto,
            to: TickPayloadDto,
            startMs: Long,
            nowMs: Long,
            intervalMs: Long
        ): TickPayloadDto? {
            // t reaching 1 means the whole interval has passed. Otherwise the result is a copy of
            // the new tick with blended positions and every other field unchanged.
            val t = interpolationFraction(nowMs - startMs, intervalMs)
            if (t >= 1f) return null
            return to.copy(players = interpolatePlayers(from, to, t))
        }
    }
}
