// Stand-in for the game backend: its in-memory state (users, sign-in codes, sessions, events,
// participants, join requests, received GPS points, counters). The real game server can't be had
// here, so this plain replacement answers the app from what the app sent it. Territory scoring is
// the real server's game logic and is not rebuilt: scores and areas are plain zeros, while
// positions, phases, proximity and all bookkeeping follow the real input and the clock.
package stubs.backend

import java.security.SecureRandom
import java.time.Instant
import java.time.OffsetDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.UUID
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

const val MINUTE = 60_000L

/** An answer other than 2xx: the status and the `code` of the error body the app parses. */
class ApiError(val status: Int, val code: String, message: String? = null, val retryAfterSec: Int? = null) :
    Exception(message ?: code)

class User(val id: String, val email: String, val role: String, val createdAt: Long) {
    var lastLoginAt: Long? = null
    var lastSeenAt = 0L
    var presencePings = 0
    val fcmTokens = mutableSetOf<String>()
}

class Session(val id: String, val userId: String) {
    var accessToken = ""
    var accessExpiresAt = 0L
    var refreshToken = ""
    var refreshExpiresAt = 0L
}

class GpsPoint(val t: Long, val lat: Double, val lon: Double, val heading: Double?, val speed: Double?)

class Participant(
    val id: String, val userId: String, var displayName: String, var color: String,
    var team: Int?, var simulator: Boolean, val joinedAt: Long,
) {
    var status = "active"
    val points = mutableListOf<GpsPoint>()
    var proximityAlert = false
    var penaltyFrom = 0L
}

class JoinRequest(val id: String, val userId: String, val displayName: String?, val createdAt: Long) {
    var status = "pending"
    var resolvedAt: Long? = null
}

class GameEvent(
    val id: String, val name: String, val description: String?, val placeName: String?, val adminId: String,
    val startAt: Long, val prepMinutes: Int, val gameMinutes: Int, val gameZone: Map<*, *>, val inviteCode: String,
    val proximityDistanceM: Int, val proximityPenaltySec: Int, val teamMode: Boolean, val teamCount: Int?,
) {
    val participants = mutableListOf<Participant>()
    val joinRequests = mutableListOf<JoinRequest>()
    var endsAt: Long? = null
    var finishedAt: Long? = null
    var cancelled = false
    var shareToken: String? = null
    var shareExpiresAt = 0L
    var recalcRunning = false
    var recalcDone = 0L
    var recalcTotal = 0L
    var resultsFinalizedAt: Long? = null
    /** The phase the event was in when it was created or at the last tick, to notice its changes. */
    var lastPhase: String? = null

    val competitionStart get() = startAt + prepMinutes * MINUTE
    /** When the game stops: finished by hand, at the end time set, or after its minutes. */
    val gameEnd: Long get() = finishedAt ?: minOf(competitionStart + gameMinutes * MINUTE, endsAt ?: Long.MAX_VALUE)

    fun state(now: Long) = when {
        cancelled -> "cancelled"
        finishedAt != null -> "finished"
        now < startAt -> "scheduled"
        now < competitionStart -> "preparation"
        now < gameEnd -> "competition"
        else -> "finished"
    }

    fun active() = participants.filter { it.status == "active" }
}

/** Counters behind admin/metrics. */
class Counters {
    val started = System.currentTimeMillis()
    var gpsReceived = 0L
    var gpsRejected = 0L
    val httpSeconds = Histogram()
    val tickSeconds = Histogram()
    var tickLagSeconds = 0.0
}

class Histogram {
    val bounds = listOf(0.001, 0.005, 0.01, 0.025, 0.05, 0.1, 0.25, 0.5, 1.0, 2.5, 5.0)
    val counts = LongArray(bounds.size + 1)
    fun observe(seconds: Double) {
        counts[bounds.indexOfFirst { seconds <= it }.let { if (it < 0) bounds.size else it }]++
    }
}

class GameStore(private val admins: Set<String>, private val accessTtlMs: Long) {
    private val random = SecureRandom()
    /** Added to the wall clock; tests move the stand-in's time forward with it. */
    @Volatile var clockOffsetMs = 0L
    val users = LinkedHashMap<String, User>()
    val sessions = LinkedHashMap<String, Session>()
    val events = LinkedHashMap<String, GameEvent>()
    private val codes = HashMap<String, Pair<String, Long>>()
    private val codeRequestedAt = HashMap<String, Long>()
    /** The mailbox: the last code sent to each email (also printed to the log). */
    val mailbox = HashMap<String, String>()
    val counters = Counters()
    /** Users with a live socket, kept by the socket side. */
    val socketUsers = HashMap<String, Int>()

    fun now() = System.currentTimeMillis() + clockOffsetMs

    private fun id() = UUID.randomUUID().toString()
    private fun token() = ByteArray(24).also(random::nextBytes).joinToString("") { "%02x".format(it) }

    // ---- auth ----

    fun requestCode(rawEmail: String?): Map<String, Any?> {
        val email = normalEmail(rawEmail)
        val now = now()
        val last = codeRequestedAt[email]
        if (last != null && now - last < CODE_COOLDOWN_MS) {
            throw ApiError(429, "rate_limited", "too many requests", ((CODE_COOLDOWN_MS - (now - last) + 999) / 1000).toInt())
        }
        val code = (1..6).map { '2' + random.nextInt(8) }.joinToString("")
        codes[email] = code to now + CODE_TTL_MS
        codeRequestedAt[email] = now
        mailbox[email] = code
        println("[backend stand-in mailbox] to=$email code=$code")
        return mapOf("ok" to true)
    }

    fun verifyCode(rawEmail: String?, code: String?): Map<String, Any?> {
        val email = normalEmail(rawEmail)
        val pending = codes[email]
        if (pending == null || pending.second < now() || pending.first != code) throw ApiError(410, "invalid_code")
        codes.remove(email)
        val user = users.values.firstOrNull { it.email == email }
            ?: User(id(), email, if (email in admins) "admin" else "user", now()).also { users[it.id] = it }
        user.lastLoginAt = now()
        val session = Session(id(), user.id).also { sessions[it.id] = it }
        return issueTokens(session)
    }

    fun refresh(refreshToken: String?): Map<String, Any?> {
        val session = sessions.values.firstOrNull { it.refreshToken == refreshToken && it.refreshExpiresAt > now() }
            ?: throw ApiError(401, "invalid_refresh_token")
        return issueTokens(session)
    }

    private fun issueTokens(session: Session): Map<String, Any?> {
        session.accessToken = token()
        session.accessExpiresAt = now() + accessTtlMs
        session.refreshToken = token()
        session.refreshExpiresAt = now() + REFRESH_TTL_MS
        val user = users.getValue(session.userId)
        return mapOf(
            "accessToken" to session.accessToken, "refreshToken" to session.refreshToken,
            "user" to mapOf("id" to user.id, "email" to user.email, "role" to user.role),
        )
    }

    /** The session of a live access token; an unknown or expired one is a 401. */
    fun authenticate(accessToken: String?): Session {
        val session = sessions.values.firstOrNull { it.accessToken == accessToken }
        if (session == null || session.accessExpiresAt <= now()) throw ApiError(401, "unauthorized")
        users.getValue(session.userId).lastSeenAt = now()
        return session
    }

    fun logout(session: Session) {
        sessions.remove(session.id)
    }

    fun user(session: Session) = users.getValue(session.userId)

    private fun normalEmail(raw: String?): String {
        val email = raw?.trim()?.lowercase().orEmpty()
        if (!EMAIL.matches(email)) throw ApiError(400, "invalid_email")
        return email
    }

    fun isOnline(user: User) = (socketUsers[user.id] ?: 0) > 0 || now() - user.lastSeenAt < ONLINE_MS

    // ---- events ----

    fun event(id: String) = events[id] ?: throw ApiError(404, "event_not_found")

    fun canManage(event: GameEvent, user: User) = event.adminId == user.id || user.role == "admin"

    fun requireManager(event: GameEvent, user: User) {
        if (!canManage(event, user)) throw ApiError(403, "forbidden")
    }

    fun participantOf(event: GameEvent, userId: String) = event.participants.firstOrNull { it.userId == userId }

    fun createEvent(user: User, body: Map<*, *>): Map<String, Any?> {
        if (user.role != "admin") throw ApiError(403, "forbidden")
        val name = (body["name"] as? String)?.trim().orEmpty()
        if (name.isEmpty()) throw ApiError(400, "validation", "name is required")
        val startAt = parseTime(body["startAt"] as? String) ?: throw ApiError(400, "invalid_start_at")
        if (startAt < now() - MINUTE) throw ApiError(400, "start_in_past")
        val prep = (body["prepMinutes"] as? Number)?.toInt() ?: -1
        val game = (body["gameMinutes"] as? Number)?.toInt() ?: 0
        if (prep < 0 || game <= 0) throw ApiError(400, "validation", "prepMinutes and gameMinutes must be positive")
        val zone = body["gameZone"] as? Map<*, *> ?: throw ApiError(400, "invalid_zone")
        val corners = listOf("lat1", "lon1", "lat2", "lon2").map { (zone[it] as? Number)?.toDouble() }
        if (corners.any { it == null } || corners[0] == corners[2] || corners[1] == corners[3] ||
            listOf(corners[0]!!, corners[2]!!).any { it !in -90.0..90.0 } ||
            listOf(corners[1]!!, corners[3]!!).any { it !in -180.0..180.0 }
        ) throw ApiError(400, "invalid_zone")
        val teamMode = body["teamMode"] == true
        val teamCount = (body["teamCount"] as? Number)?.toInt()
        if (teamMode && (teamCount == null || teamCount < 2)) throw ApiError(400, "validation", "teamCount must be at least 2")
        val wanted = (body["participants"] as? List<*>)?.map { it as Map<*, *> }
            ?: (body["participantIds"] as? List<*>)?.map { mapOf("userId" to it) }
            ?: emptyList()
        if (wanted.any { users[it["userId"]] == null }) throw ApiError(400, "validation", "unknown participant")
        if (wanted.size > PALETTE.size) throw ApiError(409, "event_full")
        val event = GameEvent(
            id(), name, body["description"] as? String, body["placeName"] as? String, user.id, startAt, prep, game,
            zone, inviteCode(), (body["proximityDistanceM"] as? Number)?.toInt() ?: 50,
            (body["proximityPenaltySec"] as? Number)?.toInt() ?: 10, teamMode, teamCount,
        )
        for (p in wanted) {
            val member = users.getValue(p["userId"] as String)
            event.participants += Participant(
                id(), member.id, (p["displayName"] as? String) ?: member.email.substringBefore('@'),
                paletteColor(p["color"] as? String) ?: freeColor(event), (p["team"] as? Number)?.toInt(),
                p["simulator"] == true, now(),
            )
        }
        event.lastPhase = event.state(now())
        events[event.id] = event
        return mapOf("eventId" to event.id, "inviteCode" to event.inviteCode)
    }

    fun list(user: User, role: String?): List<Map<String, Any?>> = events.values
        .filter { role != "my" || it.adminId == user.id || participantOf(it, user.id)?.status == "active" }
        .sortedBy { it.startAt }
        .map { eventJson(it, user) }

    /** Events the user may still join: not started or in preparation, and not already in. */
    fun available(user: User): List<Map<String, Any?>> = events.values
        .filter { it.state(now()) in setOf("scheduled", "preparation") && participantOf(it, user.id)?.status != "active" }
        .sortedBy { it.startAt }
        .map { eventJson(it, user) }

    fun eventJson(e: GameEvent, user: User): Map<String, Any?> {
        val now = now()
        val state = e.state(now)
        val insider = canManage(e, user) || participantOf(e, user.id) != null
        return mapOf(
            "id" to e.id, "name" to e.name, "description" to e.description, "placeName" to e.placeName,
            "adminId" to e.adminId, "startAt" to iso(e.startAt), "prepMinutes" to e.prepMinutes,
            "gameMinutes" to e.gameMinutes, "gameZone" to e.gameZone,
            "inviteCode" to if (insider) e.inviteCode else "", "state" to state,
            "participants" to e.participants.map { participantJson(it) },
            "competitionStartedAt" to if (!e.cancelled && e.competitionStart <= minOf(now, e.gameEnd)) iso(e.competitionStart) else null,
            "endsAt" to e.endsAt?.let(::iso),
            "proximityDistanceM" to e.proximityDistanceM, "proximityPenaltySec" to e.proximityPenaltySec,
            "teamMode" to e.teamMode, "teamCount" to e.teamCount,
            "finishedReason" to when {
                state != "finished" -> null
                e.finishedAt != null -> "finished_by_admin"
                e.endsAt != null && e.endsAt == e.gameEnd -> "end_time_set"
                else -> "time_up"
            },
        )
    }

    private fun participantJson(p: Participant) = mapOf(
        "id" to p.id, "userId" to p.userId, "displayName" to p.displayName, "color" to p.color, "team" to p.team,
        "status" to p.status, "simulator" to p.simulator, "joinedAt" to iso(p.joinedAt),
        "online" to users[p.userId]?.let(::isOnline), "lastGpsAgoSec" to p.points.lastOrNull()?.let { ((now() - it.t) / 1000).toInt() },
    )

    fun join(event: GameEvent, user: User, body: Map<*, *>): Map<String, Any?> {
        if (event.state(now()) in setOf("competition", "finished", "cancelled")) throw ApiError(409, "event_join_closed")
        if (!(body["inviteCode"] as? String).equals(event.inviteCode, ignoreCase = true)) throw ApiError(403, "invalid_invite_code")
        if (body["broadcastConsent"] != true) throw ApiError(422, "consent_required")
        val p = addParticipant(event, user, body["displayName"] as? String)
        return mapOf("participantId" to p.id, "displayName" to p.displayName, "color" to p.color)
    }

    private fun addParticipant(event: GameEvent, user: User, displayName: String?): Participant {
        val existing = participantOf(event, user.id)
        if (existing?.status == "active") throw ApiError(409, "already_joined")
        if (event.active().size >= PALETTE.size) throw ApiError(409, "event_full")
        val name = displayName?.takeIf { it.isNotBlank() }
        if (existing != null) {
            // One who left comes back as the same boat, with a colour no other boat has now.
            existing.status = "active"
            name?.let { existing.displayName = it }
            if (event.active().any { it !== existing && it.color == existing.color }) existing.color = freeColor(event)
            return existing
        }
        val p = Participant(id(), user.id, name ?: user.email.substringBefore('@'), freeColor(event), null, false, now())
        return p.also { event.participants += it }
    }

    fun requestJoin(event: GameEvent, user: User, displayName: String?): Map<String, Any?> {
        if (event.state(now()) in setOf("competition", "finished", "cancelled")) throw ApiError(409, "event_join_closed")
        if (participantOf(event, user.id)?.status == "active") throw ApiError(409, "already_joined")
        if (event.joinRequests.any { it.userId == user.id && it.status == "pending" }) throw ApiError(409, "request_already_pending")
        val request = JoinRequest(id(), user.id, displayName, now())
        event.joinRequests += request
        return joinRequestJson(event, request)
    }

    fun joinRequestJson(event: GameEvent, r: JoinRequest) = mapOf(
        "id" to r.id, "eventId" to event.id, "userId" to r.userId, "displayName" to r.displayName,
        "status" to r.status, "createdAt" to iso(r.createdAt), "resolvedAt" to r.resolvedAt?.let(::iso),
        "userEmail" to users[r.userId]?.email,
    )

    fun resolveJoinRequest(event: GameEvent, requestId: String, approve: Boolean) {
        val request = event.joinRequests.firstOrNull { it.id == requestId } ?: throw ApiError(404, "request_not_found")
        if (request.status != "pending") throw ApiError(409, "request_already_resolved")
        if (approve) addParticipant(event, users.getValue(request.userId), request.displayName)
        request.status = if (approve) "approved" else "rejected"
        request.resolvedAt = now()
    }

    fun leave(event: GameEvent, user: User) {
        val p = participantOf(event, user.id)?.takeIf { it.status == "active" } ?: throw ApiError(404, "not_participant")
        p.status = "left"
    }

    fun participantByUser(event: GameEvent, userId: String) = participantOf(event, userId) ?: throw ApiError(404, "participant_not_found")

    fun setTeam(event: GameEvent, userId: String, team: Int) {
        if (!event.teamMode || team < 1 || team > (event.teamCount ?: 0)) throw ApiError(400, "validation", "team out of range")
        participantByUser(event, userId).team = team
    }

    /** Sets or clears the end time; answers the end that is now in force. */
    fun setEnd(event: GameEvent, endsAtIso: String?): Long {
        if (event.state(now()) in setOf("finished", "cancelled")) throw ApiError(409, "event_finished")
        val endsAt = endsAtIso?.let { parseTime(it) ?: throw ApiError(400, "validation", "endsAt is not a time") }
        if (endsAt != null && endsAt <= now()) throw ApiError(400, "validation", "endsAt must be in the future")
        event.endsAt = endsAt
        return event.gameEnd
    }

    fun finish(event: GameEvent) {
        if (event.state(now()) !in setOf("preparation", "competition")) throw ApiError(409, "event_not_running")
        event.finishedAt = now()
    }

    fun cancel(event: GameEvent) {
        if (event.state(now()) !in setOf("scheduled", "preparation")) throw ApiError(409, "event_not_cancellable")
        event.cancelled = true
    }

    fun shareLink(event: GameEvent, origin: String): Map<String, Any?> {
        event.shareToken = token()
        event.shareExpiresAt = now() + SHARE_TTL_MS
        return mapOf("shareToken" to event.shareToken, "shareUrl" to "$origin/watch/${event.shareToken}", "expiresAt" to iso(event.shareExpiresAt))
    }

    fun revokeShareLink(event: GameEvent) {
        if (event.shareToken == null) throw ApiError(404, "share_link_not_found")
        event.shareToken = null
    }

    // ---- GPS input ----

    /** Stores a `gps:point` of an active participant while the event runs; false when rejected. */
    fun receivePoint(eventId: String, userId: String, data: Map<*, *>?): Boolean {
        val event = events[eventId]
        val p = event?.let { participantOf(it, userId) }?.takeIf { it.status == "active" }
        val lat = (data?.get("lat") as? Number)?.toDouble()
        val lon = (data?.get("lon") as? Number)?.toDouble()
        val accepted = event != null && p != null && event.state(now()) in setOf("preparation", "competition") &&
            lat != null && lon != null && lat in -90.0..90.0 && lon in -180.0..180.0
        if (!accepted) {
            counters.gpsRejected++
            return false
        }
        counters.gpsReceived++
        // A buffered fix carries its own time (tsClient); it is kept, but never ahead of the server.
        val t = minOf(parseTime(data?.get("tsClient") as? String) ?: now(), now())
        val point = GpsPoint(t, lat!!, lon!!, (data?.get("heading") as? Number)?.toDouble(), (data?.get("speed") as? Number)?.toDouble())
        p!!.points.add(point)
        p.points.sortBy { it.t }
        return true
    }

    // ---- live ticks ----

    /** The `state:update` payload for [event] now: phase, timers and each player's latest fix. */
    fun tick(event: GameEvent): Map<String, Any?> {
        val now = now()
        val phase = event.state(now)
        val sounds = mutableListOf<Map<String, Any?>>()
        updateProximity(event, now, phase, sounds)
        val players = event.participants.map { p ->
            val last = p.points.lastOrNull()
            val prev = p.points.getOrNull(p.points.size - 2)
            mapOf(
                "participantId" to p.id, "userId" to p.userId, "displayName" to p.displayName, "color" to p.color,
                "score" to 0L, "position" to (last?.let { listOf(it.lat, it.lon) } ?: if (p.simulator) zoneCentre(event) else null),
                "heading" to (last?.heading ?: if (last != null && prev != null) bearing(prev, last) else null),
                "speed" to (last?.speed ?: if (last != null && prev != null && last.t > prev.t) distance(prev, last) / ((last.t - prev.t) / 1000.0) else null),
                "left" to (p.status == "left"), "proximityAlert" to p.proximityAlert, "penaltyActive" to (p.proximityAlert && p.penaltyFrom <= now),
                "simulator" to p.simulator, "tacticalStatus" to if (phase == "preparation") "preparation" else null, "team" to p.team,
            )
        }
        val remainingMs = when (phase) {
            "scheduled" -> event.startAt - now
            "preparation" -> event.competitionStart - now
            "competition" -> event.gameEnd - now
            else -> 0L
        }
        return mapOf(
            "eventId" to event.id, "phase" to phase, "remainingSec" to maxOf(0L, remainingMs / 1000),
            "elapsedSec" to if (phase == "competition") (now - event.competitionStart) / 1000 else 0L,
            "players" to players, "soundEvents" to sounds,
        )
    }

    /** Where a simulator boat stands before it has sent a point: the middle of the game zone. */
    private fun zoneCentre(event: GameEvent) =
        listOf("lat1" to "lat2", "lon1" to "lon2").map { (a, b) -> ((event.gameZone[a] as Number).toDouble() + (event.gameZone[b] as Number).toDouble()) / 2 }

    /**
     * Boats of different teams (or any two, without teams) closer than the event's proximity
     * distance during the game raise an alert; an alert that begins gives a "proximity" sound for
     * both, and one that lasts the event's penalty seconds becomes a penalty.
     */
    private fun updateProximity(event: GameEvent, now: Long, phase: String, sounds: MutableList<Map<String, Any?>>) {
        val boats = event.active().filter { it.points.isNotEmpty() }
        for (p in event.participants) {
            val near = phase == "competition" && p in boats && boats.any { o ->
                o !== p && (!event.teamMode || o.team == null || o.team != p.team) &&
                    distance(o.points.last(), p.points.last()) < event.proximityDistanceM
            }
            if (near && !p.proximityAlert) {
                p.penaltyFrom = now + event.proximityPenaltySec * 1000L
                sounds += mapOf("type" to "proximity", "participantId" to p.id, "userId" to p.userId)
            }
            p.proximityAlert = near
        }
    }

    // ---- after the game: results, replay, tracks, score series, recalculation ----

    private fun requireFinished(event: GameEvent) {
        if (event.state(now()) != "finished") throw ApiError(404, "results_not_ready")
    }

    /** Territory scores are the real server's logic: every boat stands at zero, so all share rank 1. */
    fun results(event: GameEvent): Map<String, Any?> {
        requireFinished(event)
        return mapOf(
            "finalizedAt" to iso(event.resultsFinalizedAt ?: event.gameEnd),
            "rows" to event.participants.map { p ->
                mapOf(
                    "rank" to 1, "playerId" to p.id, "displayName" to p.displayName, "color" to p.color,
                    "scoreTotal" to 0L, "scoreGained" to 0L, "scoreLost" to 0L, "areaFinalM2" to 0.0,
                    "pctZone" to 0.0, "pctMax" to 0.0,
                )
            },
        )
    }

    /** Snapshot marks: the game's start, each whole minute of play, and its end once it is over. */
    fun snapshotMarks(event: GameEvent): List<Pair<Long, String>> {
        val now = now()
        if (event.cancelled || now < event.competitionStart || event.gameEnd <= event.competitionStart) return emptyList()
        val last = minOf(now, event.gameEnd)
        val marks = mutableListOf(event.competitionStart to "start")
        var t = event.competitionStart + MINUTE
        while (t < last) { marks += t to "interval"; t += MINUTE }
        if (now >= event.gameEnd) marks += event.gameEnd to "finish"
        return marks
    }

    fun replay(event: GameEvent, t: Long): Map<String, Any?> {
        val now = now()
        if (event.cancelled || now < event.competitionStart || event.gameEnd <= event.competitionStart) throw ApiError(400, "competition_not_started")
        if (t < event.competitionStart) throw ApiError(400, "before_competition")
        if (t > minOf(now, event.gameEnd)) throw ApiError(400, "after_competition")
        if (event.participants.all { p -> p.points.none { it.t <= t } }) throw ApiError(404, "no_snapshot_available")
        val ts = snapshotMarks(event).last { it.first <= t }.first
        val players = event.participants.map { p ->
            val at = p.points.lastOrNull { it.t <= ts }
            mapOf(
                "participantId" to p.id, "userId" to p.userId, "displayName" to p.displayName, "color" to p.color,
                "status" to p.status, "inPenalty" to false, "lat" to at?.lat, "lon" to at?.lon,
                "tsServer" to at?.let { iso(it.t) }, "team" to p.team,
            )
        }
        val snapshot = mapOf(
            "schema_version" to 1, "tickNumber" to (ts - event.competitionStart) / 1000, "players" to players,
            "scores" to event.participants.map { mapOf("userId" to it.userId, "gained" to 0L, "lost" to 0L, "total" to 0L) },
            "tracks" to event.participants.flatMap { p ->
                p.points.filter { it.t in event.competitionStart..ts }.map { mapOf("userId" to p.userId, "lat" to it.lat, "lon" to it.lon) }
            },
        )
        return mapOf("tsSnapshot" to ts, "tRequested" to t, "snapshot" to snapshot)
    }

    fun snapshots(event: GameEvent) = mapOf("snapshots" to snapshotMarks(event).map { mapOf("tsSnapshot" to it.first, "reason" to it.second) })

    /** Each boat's points during the game, with t in ms from the game's start. */
    fun tracks(event: GameEvent) = mapOf(
        "players" to event.participants.map { p ->
            mapOf(
                "userId" to p.userId, "displayName" to p.displayName, "color" to p.color,
                "points" to p.points.filter { it.t >= event.competitionStart && it.t <= event.gameEnd }
                    .map { mapOf("t" to it.t - event.competitionStart, "lat" to it.lat, "lon" to it.lon) },
            )
        },
    )

    fun scoreSeries(event: GameEvent): Map<String, Any?> {
        val playedSec = ((minOf(now(), event.gameEnd) - event.competitionStart) / 1000).coerceAtLeast(0)
        val count = ((playedSec + SCORE_STEP_SEC - 1) / SCORE_STEP_SEC).toInt()
        return mapOf(
            "stepSec" to SCORE_STEP_SEC, "fromSec" to 0, "pointsCount" to count,
            "players" to event.participants.map {
                mapOf("userId" to it.userId, "displayName" to it.displayName, "color" to it.color, "totals" to List(count) { 0L })
            },
        )
    }

    /**
     * Replays the game second by second over the received points (one tick a second) and then
     * finalizes the results anew; runs on [runner], progress in recalcDone/recalcTotal.
     */
    fun recalculate(event: GameEvent, runner: (Runnable) -> Unit): Map<String, Any?> {
        requireFinished(event)
        val total = ((event.gameEnd - event.competitionStart) / 1000).coerceAtLeast(0)
        if (event.recalcRunning) return mapOf("started" to false, "ticks" to event.recalcTotal)
        event.recalcRunning = true
        event.recalcDone = 0
        event.recalcTotal = total
        runner(Runnable {
            val cursors = IntArray(event.participants.size)
            for (second in 0 until total) {
                synchronized(this) {
                    val t = event.competitionStart + second * 1000
                    event.participants.forEachIndexed { i, p ->
                        while (cursors[i] < p.points.size && p.points[cursors[i]].t <= t) cursors[i]++
                    }
                    event.recalcDone = second + 1
                }
            }
            synchronized(this) {
                event.resultsFinalizedAt = now()
                event.recalcRunning = false
            }
        })
        return mapOf("started" to true, "ticks" to total)
    }

    fun recalcProgress(event: GameEvent) = mapOf(
        "running" to event.recalcRunning, "done" to event.recalcDone, "total" to event.recalcTotal,
        "status" to when {
            event.recalcRunning -> "running"
            event.recalcTotal > 0 -> "done"
            else -> "idle"
        },
    )

    // ---- helpers ----

    private fun inviteCode() = (1..6).map { INVITE_CHARS[random.nextInt(INVITE_CHARS.length)] }.joinToString("")

    private fun freeColor(event: GameEvent) =
        PALETTE.map { it.second }.first { c -> event.active().none { it.color == c } }

    private fun paletteColor(given: String?) =
        given?.let { g -> PALETTE.firstOrNull { it.first.equals(g, true) || it.second.equals(g, true) }?.second }

    companion object {
        const val CODE_TTL_MS = 10 * MINUTE
        const val CODE_COOLDOWN_MS = 60_000L
        const val REFRESH_TTL_MS = 30L * 24 * 60 * MINUTE
        const val SHARE_TTL_MS = 7L * 24 * 60 * MINUTE
        const val ONLINE_MS = 60_000L
        const val SCORE_STEP_SEC = 10
        private const val INVITE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"
        val EMAIL = Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")
        /** The boat colours, one per participant: an event holds as many boats as there are colours. */
        val PALETTE = listOf(
            "Red" to "#CF4148", "Blue" to "#0054BA", "Green" to "#1B9D5F", "Yellow" to "#FBC02D",
            "Orange" to "#F57C00", "Purple" to "#7B1FA2", "Pink" to "#C2185B", "Cyan" to "#00838F",
            "Brown" to "#5D4037", "Black" to "#212121", "White" to "#ECEFF1", "Lime" to "#AFB42B",
        )

        /** The app's time format: UTC with three-digit milliseconds, `.000` included. */
        private val ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC)

        fun iso(ms: Long): String = ISO.format(Instant.ofEpochMilli(ms))

        fun parseTime(text: String?): Long? = text?.let {
            runCatching { Instant.parse(it).toEpochMilli() }.getOrNull()
                ?: runCatching { OffsetDateTime.parse(it).toInstant().toEpochMilli() }.getOrNull()
        }

        fun distance(a: GpsPoint, b: GpsPoint): Double {
            val dLat = Math.toRadians(b.lat - a.lat)
            val dLon = Math.toRadians(b.lon - a.lon)
            val h = sin(dLat / 2) * sin(dLat / 2) +
                cos(Math.toRadians(a.lat)) * cos(Math.toRadians(b.lat)) * sin(dLon / 2) * sin(dLon / 2)
            return 2 * 6_371_000.0 * atan2(sqrt(h), sqrt(1 - h))
        }

        fun bearing(a: GpsPoint, b: GpsPoint): Double {
            val dLon = Math.toRadians(b.lon - a.lon)
            val y = sin(dLon) * cos(Math.toRadians(b.lat))
            val x = cos(Math.toRadians(a.lat)) * sin(Math.toRadians(b.lat)) -
                sin(Math.toRadians(a.lat)) * cos(Math.toRadians(b.lat)) * cos(dLon)
            return (Math.toDegrees(atan2(y, x)) + 360.0) % 360.0
        }
    }
}
