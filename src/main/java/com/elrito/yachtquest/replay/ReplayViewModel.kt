package com.elrito.yachtquest.replay

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.elrito.yachtquest.data.auth.SessionInfo
import com.elrito.yachtquest.data.events.EventsDataSource
import com.elrito.yachtquest.data.events.EventsError
import com.elrito.yachtquest.data.network.dto.EventDto
import com.elrito.yachtquest.data.network.dto.ReplaySnapshotMarkDto
import com.elrito.yachtquest.data.network.dto.ReplayTrackPointDto
import com.elrito.yachtquest.data.network.dto.SnapshotPayloadDto
import dagger.hilt.android.lifecycle.HiltViewModel
import java.time.Instant
import javax.inject.Inject
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.sin
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Wiederholung eines Events mit Zeitleiste: die Momentaufnahmen des Servers bilden
 * die Marken auf dem Schieberegler. Zwischen den Momentaufnahmen folgen die Boote
 * ihren GPS-Tracks; die Punktwertung läuft nach Laufzeitsekunden.
 */
@HiltViewModel
class ReplayViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val repository: EventsDataSource,
    private val sessionInfo: SessionInfo,
) : ViewModel() {

    /**
     * With no eventId nothing loads. seekTo and play then do nothing while durationSec is 0 or
     * less.
     */
    private val eventId: String = savedStateHandle.get<String>("eventId").orEmpty()

    private val _state = MutableStateFlow(ReplayUiState(eventId = eventId))
    val state: StateFlow<ReplayUiState> = _state.asStateFlow()

    // Map userId -> Track-Punkte (t in ms ab Spielbeginn).
    private var tracks: Map<String, List<ReplayTrackPointDto>> =
        emptyMap()
    // Alle Mark-Zeiten aufsteigend.
    private var markTs: LongArray = LongArray(0)
    // Punktstände je Spieler: totals[i] = Gesamtwert nach i+1 Intervallen von
    // scoreStepSec Sekunden.
    private var scoreSeries: Map<String, List<Long>> = emptyMap()
    private var scoreStepSec: Int = 1

    // Cache: Snapshot-Zeit -> geholte Momentaufnahme (für Skipping/Scrubbing)
    private val frameCache = LinkedHashMap<Long, SnapshotPayloadDto>()
    /**
     * -1 means no fetch is pending.
     */
    private var fetchingTs: Long = -1L
    // Zeitstempel der gerade dargestellten Momentaufnahme.
    private var activeTs: Long = -1L
    // Spielbeginn der Uhr-Zeitachse (competition_started_at-Epoch, sonst Plan + Vorbereitung).
    private var competitionStartMs: Long = 0L

    private var playbackJob: Job? = null

    init {
        if (eventId.isNotBlank()) loadEvent()
    }

    private fun loadEvent() {
        _state.update { it.copy(loading = true, errorMessage = null) }
        viewModelScope.launch {
            try {
                val event = repository.getById(eventId)
                competitionStartMs = computeCompetitionStartMs(event)
                // Example: 90 game minutes give durationSec 5400.
                val duration = event.gameMinutes.toLong() * 60L
                _state.update {
                    it.copy(event = event, loading = false, positionSec = 0f, durationSec = duration)
                }

                // Echte GPS-Tracks (bei Fehler bleibt die Map leer).
                try {
                    // Each optional fetch fails on its own. Only a getById failure sets the error
                    // state.
                    val tracksResp = repository.getReplayTracks(eventId)
                    tracks = tracksResp.players.associate { it.userId to it.points }
                } catch (_: EventsError) {
                    tracks = emptyMap()
                }

                // Punktwertungs-Reihe nach Laufzeit.
                try {
                    val series = repository.getReplayScoreSeries(eventId)
                    scoreStepSec = series.stepSec.takeIf { it > 0 } ?: 1
                    scoreSeries = series.players
                        .filter { it.totals.isNotEmpty() }
                        .associate { it.userId to it.totals }
                } catch (_: EventsError) {
                    scoreSeries = emptyMap()
                }

                // Marken der Momentaufnahmen für den Schieberegler.
                try {
                    val index = repository.getReplaySnapshots(eventId)
                    // Sorted so that lastMarkAtOrBefore can stop at the first later mark.
                    markTs = index.snapshots.map { it.tsSnapshot }.sorted().toLongArray()
                    _state.update {
                        it.copy(marks = buildMarks(index.snapshots, competitionStartMs, duration))
                    }
                } catch (_: EventsError) {
                    markTs = LongArray(0)
                }

                // Erste Momentaufnahme (Stand 0:00) zeigen.
                ensureFrame(0f)
            } catch (e: EventsError) {
                _state.update { it.copy(loading = false, errorMessage = e.message) }
            }
        }
    }

    // ─── Scrubbing ─────────────────────────────────────────────────────────

    fun seekTo(positionSec: Long) = seekTo(positionSec.toFloat())

    /** Schieberegler/Springen in Dezimalsekunden; Karten bewegen sich weich dazwischen. */
    fun seekTo(positionSec: Float) {
        val duration = _state.value.durationSec
        if (duration <= 0L) return
        val clamped = positionSec.coerceIn(0f, duration.toFloat())
        _state.update { it.copy(positionSec = clamped) }
        ensureFrame(clamped)
        applyFrame()
    }

    // ─── Wiedergabe ────────────────────────────────────────────────────────

    fun togglePlay() {
        if (_state.value.playing) pause() else play()
    }

    fun setSpeed(speed: ReplaySpeed) {
        _state.update { it.copy(speed = speed) }
        if (_state.value.playing) {
            // Im Lauf neu starten, damit der neue Faktor gilt.
            playbackJob?.cancel()
            play()
        }
    }

    private fun play() {
        val duration = _state.value.durationSec
        if (duration <= 0L) return
        // Pressing play at the end restarts from 0:00.
        if (_state.value.positionSec >= duration) {
            _state.update { it.copy(positionSec = 0f) }
            ensureFrame(0f)
        }
        _state.update { it.copy(playing = true) }
        // The old loop is cancelled first so that two loops never advance the position together.
        playbackJob?.cancel()
        playbackJob = viewModelScope.launch {
            while (_state.value.playing) {
                delay(PLAYBACK_FRAME_MS)
                val st = _state.value
                if (!st.playing) break
                // Example: multiplier 4 advances 0.4 s per 100 ms tick.
                val next = st.positionSec + st.speed.multiplier * (PLAYBACK_FRAME_MS / 1000f)
                // The final step snaps to the exact duration instead of overshooting it.
                if (next >= st.durationSec) {
                    // Ende erreichen: letzten Frame zeigen und stoppen.
                    _state.update { it.copy(positionSec = it.durationSec.toFloat(), playing = false) }
                    ensureFrame(st.durationSec.toFloat())
                    applyFrame()
                    break
                }
                _state.update { it.copy(positionSec = next) }
                ensureFrame(next)
                applyFrame()
            }
        }
    }

    private fun pause() {
        playbackJob?.cancel()
        playbackJob = null
        _state.update { it.copy(playing = false) }
    }

    // ─── Momentaufnahme laden / anwenden ───────────────────────────────────

    /**
     * Stellt sicher, dass die Momentaufnahme der letzten Marke <= Position gezeigt
     * wird: aus dem Cache oder per Abruf zum Zeitpunkt competitionStartMs + Position.
     */
    private fun ensureFrame(positionSec: Float) {
        val targetTs = lastMarkAtOrBefore(positionSec) ?: return // vor der ersten Marke
        if (activeTs == targetTs) return
        val cached = frameCache[targetTs]
        if (cached != null) {
            activateFrame(targetTs, cached)
            return
        }
        // Only one pending target is tracked. Repeated calls for the same mark while its fetch
        // runs start no second request.
        if (fetchingTs == targetTs) return // schon in Arbeit
        fetchingTs = targetTs
        viewModelScope.launch {
            try {
                // The request uses the current position, not the mark time. The result is cached
                // under the server's tsSnapshot, which may differ from targetTs.
                val requestTs = competitionStartMs + (positionSec * 1000f).toLong()
                val replay = repository.getReplay(eventId, requestTs)
                frameCache[replay.tsSnapshot] = replay.snapshot
                // Nur noch anwenden, wenn die Position inzwischen nicht weitergewandert ist.
                val currentTarget = lastMarkAtOrBefore(_state.value.positionSec)
                // A late response is kept in the cache but only shown if it still matches the mark
                // for the current position. This stops an older fetch from overwriting a newer one
                // during fast scrubbing.
                if (currentTarget == replay.tsSnapshot) {
                    activateFrame(replay.tsSnapshot, replay.snapshot)
                }
            } catch (e: EventsError) {
                _state.update { it.copy(errorMessage = e.message) }
            } finally {
                fetchingTs = -1L
            }
        }
    }

    /**
     * Zeigt eine neue Momentaufnahme; der bisher dargestellte Tick und seine Zeit
     * bleiben als prevTick/prevFrameSec für den Übergang erhalten.
     */
    private fun activateFrame(ts: Long, snapshot: SnapshotPayloadDto) {
        if (activeTs == ts) return
        val state = _state.value
        val duration = state.durationSec
        // Example: ts = start + 90_500 ms gives frameSec 90.5 and posSec 90. The phase becomes
        // "finished" only once the clamped frame time reaches the duration.
        val frameSec = ((ts - competitionStartMs) / 1000f).coerceIn(0f, duration.toFloat())
        val phase = if (frameSec >= duration.toFloat()) "finished" else "competition"
        val posSec = frameSec.toLong()
        val remaining = (duration - posSec).coerceAtLeast(0L)

        val (tick, replayTrack) = SnapshotConverter.toTick(
            snapshot = snapshot,
            currentUserId = sessionInfo.userId,
            phase = phase,
            remainingSec = remaining,
            elapsedSec = posSec,
        )
        // The old tick and frame time are read before the update so applyFrame can interpolate
        // from them.
        val prevTick = state.tick
        val prevFrameSec = state.frameSec
        // Ergebnisse aus den Snapshot-Scores.
        _state.update {
            it.copy(
                errorMessage = null,
                tickBase = tick,
                tick = tick,
                prevTick = prevTick,
                frameSec = frameSec,
                prevFrameSec = prevFrameSec,
                results = buildResults(snapshot, simulatorParticipantIds(_state.value.event)),
                replayTrack = replayTrack,
            )
        }
        // activeTs is set after the state update, so applyFrame below already sees the new
        // tickBase.
        activeTs = ts
        // Positionsstand bis zur aktuellen Wiedergabezeit nachziehen.
        applyFrame()
    }

    /**
     * Berechnet die Anzeige für die aktuelle Wiedergabezeit:
     *  - Boote mit GPS-Track bekommen Position, Kurs und Tempo aus dem Track, ihre
     *    Eroberungslinie wächst bis zur Wiedergabezeit;
     *  - Punkte kommen aus der Verlaufsreihe oder werden ohne sie zwischen vorigem
     *    und aktuellem Stand interpoliert.
     * Aufgerufen bei Schiebereglerzug und Wiedergabe-Takt.
     */
    private fun applyFrame() {
        val s = _state.value
        // Nothing is drawn until the first snapshot has been activated.
        val base = s.tickBase ?: return
        val posMs = s.positionSec * 1000f

        val moved = base.players.map { player ->
            val userId = player.userId ?: return@map player
            val track = tracks[userId] ?: return@map player
            val pos = trackPositionAt(track, posMs) ?: return@map player
            val knots = trackSpeedKnotsAt(track, posMs)
            val heading = trackBearingAt(track, posMs) ?: player.heading
            val moved = player.copy(
                position = pos,
                heading = heading,
                speed = knots?.let { it / MPS_TO_KNOTS },
            )
            // Eroberungslinie um die Track-Punkte seit der dargestellten
            // Momentaufnahme bis zur Wiedergabezeit verlängern; Punkte, deren
            // Strich schon entfernt wurde (gapRemovedAt), fallen weg.
            val captureLine = moved.captureLine
            // Only an existing capture line is extended. Players without one keep their moved
            // state as is.
            if (captureLine.isNullOrEmpty()) return@map moved
            val frameMs = s.frameSec * 1000f
            val tail = track
                .filter { it.t > frameMs && it.t <= posMs }
                .filter { point ->
                    val gap = point.gapRemovedAt
                    // A point is dropped once playback reaches its gapRemovedAt time.
                    gap == null || posMs < gap.toFloat()
                }
                .map { listOf(it.lat, it.lon) }
            val stitched = captureLine + simplifyTail(captureLine, tail)
            moved.copy(captureLine = stitched)
        }

        val moving = if (scoreSeries.isEmpty()) {
            moved
        } else {
            // Punkte nach laufender Spielzeit aus der Verlaufsreihe.
            moved.map { player ->
                val totals = player.userId?.let { scoreSeries[it] }
                if (totals != null) {
                    player.copy(score = scoreTotalsAt(totals, posMs, scoreStepSec))
                } else player
            }
        }

        // Ergebnisliste mit denselben Punktständen neu aufbauen und sortieren.
        val updatedResults = if (scoreSeries.isEmpty()) {
            null
        } else {
            // gained, lost and simulator are carried over from the snapshot results by
            // participantId. Players missing there get gained = score and lost = 0.
            val results = s.results.associateBy { it.participantId }
            buildList {
                moving.forEach { p ->
                    val prev = results[p.participantId]
                    add(
                        ReplayResultEntry(
                            participantId = p.participantId,
                            userId = p.userId.orEmpty(),
                            displayName = p.displayName,
                            color = p.color,
                            total = p.score,
                            gained = prev?.gained ?: p.score,
                            lost = prev?.lost ?: 0L,
                            simulator = prev?.simulator ?: false,
                        ),
                    )
                }
            }.sortedWith(
                compareByDescending<ReplayResultEntry> { it.total }
                    .thenBy { it.displayName.lowercase() },
            )
        }

        // Ohne Verlaufsreihe: Punktstand zwischen vorigem und aktuellem Tick interpolieren.
        val prev = s.prevTick
        // Example: prevFrameSec 60, frameSec 120, position 90 gives t = 0.5. A score going from
        // 100 to 200 then shows 150. Without a previous tick, or with a zero or negative segment,
        // t is 1 and the snapshot score stands.
        val segTicks = s.frameSec - s.prevFrameSec
        val t = if (prev != null && segTicks > 0f)
            ((s.positionSec - s.prevFrameSec) / segTicks).coerceIn(0f, 1f) else 1f

        // The score series takes priority. Interpolation is used only when no series was loaded.
        val finalPlayers = if (scoreSeries.isEmpty() && prev != null && t < 1f) {
            moving.map { mp ->
                val pp = prev.players.firstOrNull { it.participantId == mp.participantId } ?: return@map mp
                mp.copy(
                    score = (pp.score + ((mp.score - pp.score) * t).toLong()).coerceAtLeast(0L),
                )
            }
        } else moving

        _state.update {
            it.copy(
                tick = base.copy(players = finalPlayers),
                results = updatedResults ?: it.results,
            )
        }
    }

    // ─── Hilfen ────────────────────────────────────────────────────────────

    /** Größter Mark-Zeitstempel <= Position (relativ zum Spielbeginn), sonst null. */
    private fun lastMarkAtOrBefore(positionSec: Float): Long? {
        // Zero means computeCompetitionStartMs could not parse any start time. In that case no
        // mark ever resolves, so no snapshot is fetched or shown.
        if (competitionStartMs <= 0L) return null
        var best: Long? = null
        for (ts in markTs) {
            val sec = (ts - competitionStartMs) / 1000f
            // Toleranz gegen Rundungsfehler am Stichtag selbst.
            if (sec <= positionSec + 0.001f) best = ts else break
        }
        return best
    }

    override fun onCleared() {
        playbackJob?.cancel()
        super.onCleared()
    }

    companion object {
        const val PLAYBACK_FRAME_MS = 100L // ~10× pro Sekunde aktualisieren
        const val MPS_TO_KNOTS = 1.94384

        /** Mindestabstand (m) des ersten Tail-Punkts zum Ende der bestehenden Linie. */
        const val TAIL_STITCH_MIN_M = 5.0

        /** Mindestabstand (m) zwischen behaltenen Tail-Punkten. */
        internal val TAIL_STEP_M = 1.0

        /**
         * Vereinfacht die Track-Strecke hinter [base]: der erste Punkt muss mindestens
         * [TAIL_STITCH_MIN_M] vom Ende von [base] entfernt sein, jeder weitere
         * mindestens [TAIL_STEP_M] vom zuletzt behaltenen. Der Endpunkt bleibt immer.
         */
        internal fun simplifyTail(
            base: List<List<Double>>,
            tail: List<List<Double>>,
        ): List<List<Double>> {
            // An empty tail leaves the line unchanged.
            if (tail.isEmpty()) return tail
            val lastBase = base.lastOrNull()
            val kept = ArrayList<List<Double>>(tail.size)
            var last: List<Double>? = null
            for (p in tail) {
                // The first tail point must lie at least 5 m from the end of the existing line.
                // Every later point must lie at least 1 m from the last kept point.
                val withinBase = last == null && lastBase != null &&
                    distanceM(lastBase, p) < TAIL_STITCH_MIN_M
                val withinTail = last != null && distanceM(last, p) < TAIL_STEP_M
                if (!withinBase && !withinTail) {
                    kept += p
                    last = p
                }
            }
            val end = tail.last()
            // This is a reference check, so the tail's last point is appended unless that same
            // object was already kept. Example: a tail whose points all lie within 1 m of each
            // other keeps its first point plus the end.
            if (kept.lastOrNull() !== end) kept += end
            return kept
        }

        internal fun distanceM(a: List<Double>, b: List<Double>): Double {
            val dLat = a[0] - b[0]
            val dLon = a[1] - b[1]
            val latMeters = dLat * 110_540.0
            // Flat-earth approximation using metres per degree, with longitude scaled by the
            // cosine of the mean latitude. Example: at latitude 60°, 0.0001° of longitude is about
            // 5.6 m.
            val lonMeters = dLon * 111_320.0 * cos(Math.toRadians((a[0] + b[0]) / 2))
            return hypot(latMeters, lonMeters)
        }

        /** Kurs (Grad) des Track-Segments um die Position, null außerhalb des Tracks. */
        internal fun trackBearingAt(
            pts: List<ReplayTrackPointDto>,
            tMs: Float,
        ): Double? {
            if (pts.size < 2 || tMs < pts.first().t || tMs > pts.last().t) return null
            var lo = 0
            var hi = pts.size - 1
            while (lo + 1 < hi) {
                val mid = (lo + hi) / 2
                // The search keeps pts[lo].t <= tMs and narrows to adjacent points lo and hi.
                if (pts[mid].t <= tMs) lo = mid else hi = mid
            }
            val a = pts[lo]
            val b = pts[hi]
            val dLon = Math.toRadians(b.lon - a.lon)
            val lat1 = Math.toRadians(a.lat)
            val lat2 = Math.toRadians(b.lat)
            val y = sin(dLon) * cos(lat2)
            val x = cos(lat1) * sin(lat2) - sin(lat1) * cos(lat2) * cos(dLon)
            // This is the initial great-circle bearing, shifted into the range 0 up to but not
            // including 360. For example, due east is 90.
            return (Math.toDegrees(atan2(y, x)) + 360.0) % 360.0
        }

        /** Punktwert nach [positionMs] Wiedergabezeit aus der Verlaufsreihe: die
         *  Schrittzahl abgelaufener Laufzeitsekunden je Intervallbreite indiziert
         *  totals (Index = Schritte − 1, vor dem ersten Schritt 0). */
        internal fun scoreTotalsAt(totals: List<Long>, positionMs: Float, stepSec: Int): Long {
            if (totals.isEmpty()) return 0L
            val step = if (stepSec > 0) stepSec else 1
            val elapsedSec = positionMs / 1000f
            // Example with stepSec 10: position 25_000 ms is 2.5 steps, so index 1, which is the
            // total after two intervals. Before 10 s the index is -1 and clamps to totals[0]. Past
            // the end it clamps to the last total.
            val index = (elapsedSec / step).toInt() - 1
            return totals[index.coerceIn(0, totals.size - 1)]
        }

        /**
         * Geschwindigkeit (kn) aus dem Track-Segment um die Position; außerhalb des
         * Tracks aus dem letzten Segment.
         */
        internal fun trackSpeedKnotsAt(
            pts: List<ReplayTrackPointDto>,
            tMs: Float,
        ): Double? {
            if (pts.size < 2) return null
            // Before the first point, and at or after the last, the last segment's speed is used.
            if (tMs < pts.first().t || tMs >= pts.last().t) {
                val a = pts[pts.size - 2]; val b = pts.last()
                return segmentKnots(a, b)
            }
            var lo = 0; var hi = pts.size - 1
            while (lo + 1 < hi) { val mid = (lo + hi) / 2; if (pts[mid].t <= tMs) lo = mid else hi = mid }
            return segmentKnots(pts[lo], pts[hi])
        }

        private fun segmentKnots(
            a: ReplayTrackPointDto,
            b: ReplayTrackPointDto,
        ): Double? {
            val dtMs = (b.t - a.t).toDouble()
            // Equal or falling timestamps give no speed, which avoids dividing by zero.
            if (dtMs <= 0.0) return null
            val R = 6_371_000.0
            val lat1 = Math.toRadians(a.lat); val lat2 = Math.toRadians(b.lat)
            val dLat = Math.toRadians(b.lat - a.lat)
            val dLon = Math.toRadians(b.lon - a.lon)
            val h = kotlin.math.sin(dLat / 2).let { it * it } +
                kotlin.math.cos(lat1) * kotlin.math.cos(lat2) *
                kotlin.math.sin(dLon / 2).let { it * it }
            // Haversine great-circle distance with a mean Earth radius of 6 371 km.
            val meters = 2 * R * kotlin.math.asin(kotlin.math.sqrt(h))
            return meters / (dtMs / 1000.0) * ReplayViewModel.MPS_TO_KNOTS
        }

        /**
         * Echte GPS-Position rekonstruieren: zwischen den umliegenden Track-Punkten
         * (ms ab Spielbeginn) linear interpolieren. null vor dem ersten Punkt, ab dem
         * letzten Punkt dessen Position.
         */
        internal fun trackPositionAt(
            pts: List<ReplayTrackPointDto>,
            tMs: Float,
        ): List<Double>? {
            if (pts.isEmpty() || tMs < pts.first().t) return null
            // At or after the last point the boat holds that point's position. Before the first
            // point it returns null, so the snapshot position stays.
            if (tMs >= pts.last().t) return pts.last().let { listOf(it.lat, it.lon) }
            var lo = 0; var hi = pts.size - 1
            while (lo + 1 < hi) {
                val mid = (lo + hi) / 2
                if (pts[mid].t <= tMs) lo = mid else hi = mid
            }
            val a = pts[lo]; val b = pts[hi]
            val span = b.t - a.t
            // Two points with the same time give f = 0, which takes the earlier point.
            val f = if (span > 0) ((tMs - a.t) / span).coerceIn(0f, 1f) else 0f
            return listOf(
                a.lat + (b.lat - a.lat) * f,
                a.lon + (b.lon - a.lon) * f,
            )
        }

        /** Marken der Momentaufnahmen innerhalb der Spielzeit, nach Sekunde sortiert. */
        internal fun buildMarks(
            snapshots: List<ReplaySnapshotMarkDto>,
            competitionStartMs: Long,
            durationSec: Long,
        ): List<ReplayMark> =
            snapshots
                .map { it.tsSnapshot to ((it.tsSnapshot - competitionStartMs) / 1000f) }
                .filter { it.second in 0f..durationSec.toFloat() }
                .sortedBy { it.second }
                .map { (ts, sec) -> ReplayMark(sec, snapshots.first { s -> s.tsSnapshot == ts }.reason) }

        /** Ergebniszeilen aus den Snapshot-Scores, ergänzt um Name und Farbe des
         *  Spielers; Scores ohne passenden Spieler fallen weg. */
        internal fun buildResults(
            snapshot: SnapshotPayloadDto,
            simulatorParticipantIds: Set<String> = emptySet(),
        ): List<ReplayResultEntry> {
            val players = snapshot.players
                .filter { it.userId != null }
                .associateBy { it.userId!! }
            return snapshot.scores
                .mapNotNull { s ->
                    val player = players[s.userId] ?: return@mapNotNull null
                    ReplayResultEntry(
                        participantId = player.participantId,
                        userId = s.userId,
                        displayName = player.displayName,
                        color = player.color,
                        total = s.total,
                        gained = s.gained,
                        lost = s.lost,
                        simulator = simulatorParticipantIds.contains(player.participantId),
                    )
                }
                .sortedWith(
                    compareByDescending<ReplayResultEntry> { it.total }
                        .thenBy { it.displayName.lowercase() },
                )
        }

        internal fun simulatorParticipantIds(event: EventDto?): Set<String> =
            event?.participants
                ?.filter { it.simulator }
                ?.map { it.id }
                ?.toSet()
                ?: emptySet()

        /** Spielbeginn der Uhr-Zeitachse: competition_started_at, sonst Event-Plan
         *  + Vorbereitung, bei nicht lesbaren Zeiten 0. */
        internal fun computeCompetitionStartMs(ev: EventDto): Long = try {
            // competitionStartedAt wins. Otherwise the clock starts at startAt plus prepMinutes.
            // Any parse failure yields 0, which disables mark lookup.
            ev.competitionStartedAt?.let { Instant.parse(it).toEpochMilli() }
                ?: (Instant.parse(ev.startAt).toEpochMilli() + ev.prepMinutes.toLong() * 60_000L)
        } catch (_: Exception) { 0L }
    }
}
