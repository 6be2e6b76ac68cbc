// Stand-in for the game backend: its Socket.IO namespace /events, which the app's SocketGatewayImpl
// joins with auth {token, eventId}. The real game server can't be had here; this plain replacement
// takes the app's emits (gps:point, ping) and sends what the gateway parses: state:update ticks built
// from the received points, phase:transition, event:finishing, event:finished, force_logout and
// the pong of the clock sync.
package stubs.backend

import com.corundumstudio.socketio.AuthTokenResult
import com.corundumstudio.socketio.SocketIOClient
import com.corundumstudio.socketio.SocketIOServer

class GameSocket(private val store: GameStore, server: SocketIOServer) {
    private val namespace = server.addNamespace("/events")

    init {
        namespace.addAuthTokenListener { auth, client ->
            val data = auth as? Map<*, *>
            try {
                synchronized(store) {
                    val session = store.authenticate(data?.get("token") as? String)
                    val event = store.event(data?.get("eventId") as? String ?: "")
                    val user = store.user(session)
                    if (!store.canManage(event, user) && store.participantOf(event, user.id) == null) throw ApiError(403, "forbidden")
                    client.set(USER, user.id)
                    client.set(SESSION, session.id)
                    client.set(EVENT, event.id)
                }
                AuthTokenResult.AuthTokenResultSuccess
            } catch (e: ApiError) {
                AuthTokenResult(false, mapOf("message" to e.code))
            }
        }
        namespace.addConnectListener { client ->
            client.joinRoom(client.get<String>(EVENT))
            synchronized(store) { store.socketUsers.merge(client.get(USER), 1, Int::plus) }
        }
        namespace.addDisconnectListener { client ->
            val userId = client.get<String>(USER) ?: return@addDisconnectListener
            synchronized(store) { store.socketUsers.merge(userId, -1) { a, b -> (a + b).takeIf { it > 0 } } }
        }
        namespace.addEventListener("gps:point", Map::class.java) { client, data, ack ->
            val ok = synchronized(store) { store.receivePoint(client.get(EVENT), client.get(USER), data) }
            if (ack.isAckRequested) ack.sendAckData(mapOf("ok" to ok))
        }
        namespace.addEventListener("ping", Any::class.java) { client, _, _ ->
            val now = synchronized(store) { store.users[client.get(USER)]?.lastSeenAt = store.now(); store.now() }
            client.sendEvent("pong", mapOf("tsServer" to GameStore.iso(now)))
        }
    }

    /** Runs once a second: sends each watched event its tick, and every phase change. */
    fun tick() {
        synchronized(store) {
            for (event in store.events.values) {
                val phase = event.state(store.now())
                val before = event.lastPhase
                event.lastPhase = phase
                val room = namespace.getRoomOperations(event.id)
                if (room.clients.isEmpty()) continue
                if (before != null && before != phase) {
                    if (phase == "finished" || phase == "cancelled") room.sendEvent("event:finished", mapOf("eventId" to event.id))
                    else room.sendEvent("phase:transition", mapOf("phase" to phase))
                }
                val started = System.nanoTime()
                val payload = store.tick(event)
                store.counters.tickSeconds.observe((System.nanoTime() - started) / 1e9)
                room.sendEvent("state:update", payload)
            }
        }
    }

    /** Sockets opened with a session that has ended are told so and closed. */
    fun forceLogout(sessionId: String, reason: String) {
        namespace.allClients.filter { it.get<String>(SESSION) == sessionId }.forEach {
            it.sendEvent("force_logout", mapOf("reason" to reason))
            it.disconnect()
        }
    }

    /** Closes every live socket from the server side, as a dropped connection. */
    fun dropAll() = namespace.allClients.forEach { it.disconnect() }

    fun announceFinishing(eventId: String, finishAtIso: String) {
        namespace.getRoomOperations(eventId).sendEvent("event:finishing", mapOf("finishAt" to finishAtIso))
    }

    /** Live sockets of users who are not active participants of the event they watch. */
    fun spectators() = namespace.allClients.count { c: SocketIOClient ->
        val event = store.events[c.get(EVENT)]
        event == null || store.participantOf(event, c.get(USER))?.status != "active"
    }

    private companion object {
        const val USER = "userId"
        const val SESSION = "sessionId"
        const val EVENT = "eventId"
    }
}
