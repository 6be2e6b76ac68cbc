// Stand-in for the game backend: its REST API under /api/, the paths, methods and JSON bodies the
// app's Retrofit interfaces (data/network/AuthApi, EventsApi, UsersApi, AdminApi) declare. The real
// game server can't be had here; this plain replacement serves them from GameStore.
package stubs.backend

import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.databind.ObjectMapper
import java.lang.management.ManagementFactory

/** One REST call: what the app sent. */
class Call(val query: Map<String, List<String>>, val body: Any?, val authorization: String?) {
    val json get() = body as? Map<*, *> ?: emptyMap<Any, Any>()
}

class RestApi(private val store: GameStore, private val socket: GameSocket, private val origin: String, private val runner: (Runnable) -> Unit) {
    private val mapper = ObjectMapper().setSerializationInclusion(JsonInclude.Include.NON_NULL)

    private class Route(val method: String, val pattern: List<String>, val handle: (Call, List<String>) -> Any?)

    private val routes = mutableListOf<Route>()
    private fun route(method: String, pattern: String, handle: (Call, List<String>) -> Any?) {
        routes += Route(method, pattern.split('/'), handle)
    }

    /** The signed-in user of [call]; 401 without a live access token. */
    private fun session(call: Call) = store.authenticate(call.authorization?.removePrefix("Bearer ")?.trim())
    private fun user(call: Call) = store.user(session(call))
    private fun managed(call: Call, id: String) = store.event(id).also { store.requireManager(it, user(call)) }
    private fun admin(call: Call) = user(call).also { if (it.role != "admin") throw ApiError(403, "forbidden") }

    init {
        route("POST", "auth/request-code") { c, _ -> store.requestCode(c.json["email"] as? String) }
        route("POST", "auth/verify-code") { c, _ -> store.verifyCode(c.json["email"] as? String, c.json["code"] as? String) }
        route("POST", "auth/refresh") { c, _ -> store.refresh(c.json["refreshToken"] as? String) }
        route("POST", "auth/logout") { c, _ -> session(c).also { store.logout(it); socket.forceLogout(it.id, "logout") }; null }

        route("GET", "events") { c, _ -> store.list(user(c), c.query["role"]?.firstOrNull()) }
        route("POST", "events") { c, _ -> store.createEvent(user(c), c.json) }
        route("GET", "events/available") { c, _ -> store.available(user(c)) }
        route("GET", "events/{id}") { c, p -> store.eventJson(store.event(p[0]), user(c)) }
        route("DELETE", "events/{id}") { c, p -> managed(c, p[0]); store.events.remove(p[0]); null }
        route("POST", "events/{id}/join") { c, p -> store.join(store.event(p[0]), user(c), c.json) }
        route("POST", "events/{id}/join-request") { c, p -> store.requestJoin(store.event(p[0]), user(c), c.json["displayName"] as? String) }
        route("GET", "events/{id}/join-requests") { c, p -> managed(c, p[0]).let { e -> e.joinRequests.map { store.joinRequestJson(e, it) } } }
        route("POST", "events/{id}/join-requests/{requestId}/approve") { c, p -> store.resolveJoinRequest(managed(c, p[0]), p[1], true); null }
        route("POST", "events/{id}/join-requests/{requestId}/reject") { c, p -> store.resolveJoinRequest(managed(c, p[0]), p[1], false); null }
        route("POST", "events/{id}/leave") { c, p -> store.leave(store.event(p[0]), user(c)); null }
        route("PATCH", "events/{id}/end") { c, p ->
            val end = store.setEnd(managed(c, p[0]), c.json["endsAt"] as? String)
            socket.announceFinishing(p[0], GameStore.iso(end))
            mapOf("endsAt" to GameStore.iso(end))
        }
        route("POST", "events/{id}/finish") { c, p -> store.finish(managed(c, p[0])); null }
        route("POST", "events/{id}/cancel") { c, p -> store.cancel(managed(c, p[0])); null }
        route("POST", "events/{id}/share-link") { c, p -> store.shareLink(managed(c, p[0]), origin) }
        route("DELETE", "events/{id}/share-link") { c, p -> store.revokeShareLink(managed(c, p[0])); null }
        route("POST", "events/{id}/recalculate") { c, p -> store.recalculate(managed(c, p[0]), runner) }
        route("GET", "events/{id}/recalculate/progress") { c, p -> store.recalcProgress(managed(c, p[0])) }
        route("PATCH", "events/{id}/participants/{userId}/team") { c, p ->
            store.setTeam(managed(c, p[0]), p[1], (c.body as? Number)?.toInt() ?: throw ApiError(400, "validation", "team must be a number"))
            null
        }
        route("PATCH", "events/{id}/participants/{userId}/simulator") { c, p ->
            store.participantByUser(managed(c, p[0]), p[1]).simulator = c.json["simulator"] == true
            null
        }
        route("GET", "events/{id}/results") { c, p -> user(c); store.results(store.event(p[0])) }
        route("GET", "events/{id}/replay") { c, p ->
            user(c)
            val t = c.query["t"]?.firstOrNull()?.toLongOrNull() ?: throw ApiError(400, "validation", "t is required")
            store.replay(store.event(p[0]), t)
        }
        route("GET", "events/{id}/snapshots") { c, p -> user(c); store.snapshots(store.event(p[0])) }
        route("GET", "events/{id}/tracks") { c, p -> user(c); store.tracks(store.event(p[0])) }
        route("GET", "events/{id}/score-series") { c, p -> user(c); store.scoreSeries(store.event(p[0])) }
        route("POST", "presence/ping") { c, _ -> user(c).presencePings++; null }

        route("POST", "v1/users/me/fcm-token") { c, _ ->
            user(c).fcmTokens += c.json["token"] as? String ?: throw ApiError(400, "validation", "token is required")
            mapOf("ok" to true)
        }
        route("DELETE", "v1/users/me/fcm-token") { c, _ -> user(c).fcmTokens -= c.query["token"]?.firstOrNull().orEmpty(); null }

        route("GET", "admin/users") { c, _ ->
            admin(c)
            store.users.values.map { u ->
                mapOf(
                    "id" to u.id, "email" to u.email, "role" to u.role,
                    "displayName" to store.events.values.firstNotNullOfOrNull { store.participantOf(it, u.id)?.displayName },
                    "createdAt" to GameStore.iso(u.createdAt), "lastLoginAt" to u.lastLoginAt?.let(GameStore::iso),
                    "isOnline" to store.isOnline(u),
                )
            }
        }
        route("GET", "admin/metrics") { c, _ -> admin(c); metrics() }
    }

    /**
     * Answers one request: [path] is the part after /api/. Returns the status and the JSON text
     * (null for 204).
     */
    fun handle(method: String, path: String, query: Map<String, List<String>>, bodyText: String, authorization: String?): Pair<Int, String?> {
        val started = System.nanoTime()
        val segments = path.trim('/').split('/')
        try {
            for (r in routes) {
                if (r.method != method || r.pattern.size != segments.size) continue
                if (r.pattern.indices.any { !r.pattern[it].startsWith('{') && r.pattern[it] != segments[it] }) continue
                val params = r.pattern.indices.filter { r.pattern[it].startsWith('{') }.map { segments[it] }
                val body = if (bodyText.isBlank()) null else mapper.readValue(bodyText, Any::class.java)
                val result = synchronized(store) { r.handle(Call(query, body, authorization), params) }
                return if (result == null) 204 to null else 200 to mapper.writeValueAsString(result)
            }
            throw ApiError(404, "not_found", "no route $method /api/$path")
        } catch (e: ApiError) {
            val body = mapOf("code" to e.code, "message" to e.message, "retryAfterSec" to e.retryAfterSec)
            return e.status to mapper.writeValueAsString(body)
        } catch (e: com.fasterxml.jackson.core.JsonProcessingException) {
            return 400 to mapper.writeValueAsString(mapOf("code" to "validation", "message" to "malformed JSON"))
        } finally {
            synchronized(store) { store.counters.httpSeconds.observe((System.nanoTime() - started) / 1e9) }
        }
    }

    /** The metric families the admin screen reads, from this stand-in's own counters. */
    private fun metrics(): Map<String, Any?> {
        val now = store.now()
        val runtime = Runtime.getRuntime()
        /** Bytes in MB, rounded to one decimal. */
        fun mb(bytes: Long) = Math.round(bytes * 10 / (1024.0 * 1024.0)) / 10.0
        val threads = ManagementFactory.getThreadMXBean()
        // prom-client's process_cpu_user_seconds_total is the whole process's user CPU time and
        // only grows. This sums the user time of the threads alive at this call, with unsupported
        // readings of -1 counted as 0. Time spent by threads that have ended drops out, so the
        // value can go down between calls.
        val cpuUserSec = threads.allThreadIds.sumOf { threads.getThreadUserTime(it).coerceAtLeast(0) } / 1e9
        val c = store.counters
        fun family(name: String, help: String, type: String, values: List<Map<String, Any?>>) =
            mapOf("name" to name, "help" to help, "type" to type, "values" to values)
        fun value(v: Number, labels: Map<String, String> = emptyMap()) = mapOf("value" to v.toDouble(), "labels" to labels)
        fun histogram(h: Histogram): List<Map<String, Any?>> {
            var cumulative = 0L
            return h.bounds.mapIndexed { i, le -> cumulative += h.counts[i]; value(cumulative, mapOf("le" to le.toString())) } +
                value(h.counts.sum(), mapOf("le" to "+Inf"))
        }
        return mapOf(
            "server" to mapOf(
                "version" to "backend-stand-in", "uptimeSec" to ((System.currentTimeMillis() - c.started) / 1000).toInt(),
                "nodeVersion" to "jvm-" + System.getProperty("java.version"),
                "memory" to mapOf(
                    "rssMb" to mb(runtime.totalMemory()), "heapUsedMb" to mb(runtime.totalMemory() - runtime.freeMemory()),
                    "heapTotalMb" to mb(runtime.totalMemory()),
                ),
            ),
            "metrics" to listOf(
                family("active_events_gauge", "Events in preparation or game", "gauge",
                    listOf(value(store.events.values.count { it.state(now) in setOf("preparation", "competition") }))),
                family("spectator_connections_gauge", "Live sockets of users who are not active participants", "gauge",
                    listOf(value(socket.spectators()))),
                family("gps_samples_received_total", "GPS points accepted", "counter", listOf(value(c.gpsReceived))),
                family("gps_samples_rejected_total", "GPS points rejected", "counter", listOf(value(c.gpsRejected))),
                family("http_request_duration_seconds", "REST request duration", "histogram", histogram(c.httpSeconds)),
                family("tick_duration_seconds", "Live tick computation time", "histogram", histogram(c.tickSeconds)),
                family("process_cpu_user_seconds_total", "User CPU time of the process threads", "counter", listOf(value(cpuUserSec))),
                family("nodejs_eventloop_lag_seconds", "Delay of the tick loop behind its schedule", "gauge", listOf(value(c.tickLagSeconds))),
            ),
        )
    }
}
