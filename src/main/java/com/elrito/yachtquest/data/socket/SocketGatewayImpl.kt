package com.elrito.yachtquest.data.socket

import android.util.Log
import com.elrito.yachtquest.data.auth.TokenStorage
import com.elrito.yachtquest.data.network.BackendSettings
import com.elrito.yachtquest.data.time.ServerClock
import io.socket.client.IO
import io.socket.client.Socket
import java.time.Instant
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Single-socket gateway: one Socket.IO connection per eventId, established on
 * first [events] call and cleaned up on [disconnect]. All named listeners pipe
 * into [_relay] which is fanned out to every collector.
 *
 * Emits are only safe after the "connect" callback fires; callers should wait
 * for a [SocketEvent.Connected] in their scoped [events] collector before
 * using [emit].
 *
 * Ping/pong: a ping is sent on connect and then every 5 seconds. When a pong
 * arrives, if `tsServer` is present and parseable, [ServerClock.sync] is
 * called, and a [SocketEvent.Pong] with measured RTT is emitted.
 */
@Singleton
class SocketGatewayImpl @Inject constructor(
    private val tokenStorage: TokenStorage,
    private val serverClock: ServerClock,
) : SocketGateway {

    // Active socket and which eventId it belongs to. A second call to events()
    // with the same id is a no-op (socket already open).
    @Volatile private var activeSocket: Socket? = null
    @Volatile private var currentEventId: String? = null

    // Relay flow: actual socket callbacks emit into this; multiple collectors
    // can subscribe without spawning a new socket.
    private val _relay = MutableSharedFlow<SocketEvent>(extraBufferCapacity = 64)

    // Scope that runs the connection and its ping loop; cancelled on teardown.
    private var relayScope: CoroutineScope? = null

    // Timestamp of the most recent outgoing ping, for RTT calculation.
    @Volatile private var pingSentMs: Long = 0L

    /**
     * This reads false while reconnecting, even though activeSocket is still set.
     */
    override fun isConnected(): Boolean = activeSocket?.connected() == true

    @Synchronized
    override fun events(eventId: String): Flow<SocketEvent> {
        Log.d(
            TAG,
            "events eventId=$eventId currentEventId=$currentEventId reuse=${
                currentEventId == eventId && relayScope != null
            }",
        )
        // If we already have an active socket for this event, just return the
        // relay flow. Otherwise tear down whatever was there and open a new one.
        if (currentEventId != eventId) {
            // Tear down old socket.
            activeSocket?.let {
                // Listeners are removed before disconnecting, so the old socket's own "disconnect"
                // callback never pushes a Disconnected event for the old id into the shared relay.
                it.off()
                it.disconnect()
            }
            activeSocket = null
            currentEventId = eventId

            // Cancel the old scope and create a fresh one for this connection.
            relayScope?.cancel()
            relayScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

            // connectAndRelay suspends in the ping loop, so this job lives until the scope is
            // cancelled.
            relayScope!!.launch {
                connectAndRelay(eventId)
            }
        }
        // The same relay outlives every event id, so an existing collector keeps receiving after a
        // switch; each SocketEvent carries its eventId so collectors can tell events apart.
        return _relay.asSharedFlow()
    }

    override fun emit(eventId: String, event: String, data: Any?) {
        val socket = activeSocket?.takeIf { it.connected() }
            ?: throw IllegalStateException("emit failed: no connected socket for eventId=$eventId")
        if (data == null) socket.emit(event) else socket.emit(event, data)
    }

    @Synchronized
    override fun disconnect() {
        Log.d(TAG, "disconnect eventId=$currentEventId")
        activeSocket?.let {
            it.off()
            it.disconnect()
        }
        activeSocket = null
        currentEventId = null
        relayScope?.cancel()
        relayScope = null
    }

    // ---------------------------------------------------------------------------
    // Internal
    // ---------------------------------------------------------------------------

    private suspend fun connectAndRelay(eventId: String) {
        // Without a token nothing is opened and no event is emitted. A later events() call with
        // the same id will not retry, because currentEventId is already set.
        val accessToken = tokenStorage.accessToken ?: return
        val wsOrigin = wsOriginFromBaseUrl(BackendSettings.baseUrl)

        val opts = IO.Options.builder()
            .setForceNew(true)
            .setReconnection(true)
            .setReconnectionDelay(1_000)
            .setReconnectionDelayMax(30_000)
            .setRandomizationFactor(0.5)
            .setTimeout(20_000)
            .setTransports(arrayOf("polling", "websocket"))
            .setAuth(mapOf("token" to accessToken, "eventId" to eventId))
            .build()

        // setForceNew gives this socket its own manager, so reconnection settings and auth are not
        // shared with any other socket.
        val socket = IO.socket("$wsOrigin/events", opts)
        // Stored before connect() so that emit, isConnected and disconnect can reach the socket
        // while it is still connecting. A teardown (another id or disconnect) cancels this job
        // under the same lock, so a socket made after it is neither stored nor opened.
        val job = coroutineContext.job
        synchronized(this) { if (job.isActive) activeSocket = socket else return }

        // ---- lifecycle ----
        socket.on("connect") {
            Log.d(TAG, "connected eventId=$eventId")
            // Initial ping right after connecting, for RTT and clock sync.
            pingSentMs = System.currentTimeMillis()
            // This runs on every connect, including automatic reconnects, so each reconnection
            // resyncs the clock.
            socket.emit("ping")
            emitEvent(SocketEvent.Connected(eventId))
        }
        socket.on("disconnect") { args ->
            val reason = args.firstOrNull()?.toString()
            Log.d(TAG, "disconnected eventId=$eventId reason=$reason")
            emitEvent(SocketEvent.Disconnected(eventId, reason))
        }
        socket.on("connect_error") { args ->
            val message = args.firstOrNull()?.toString() ?: "connect_error"
            Log.w(TAG, "connect_error eventId=$eventId message=$message")
            emitEvent(SocketEvent.ConnectError(eventId, message))
        }

        // ---- named game events ----
        socket.on("phase:transition") { args ->
            val phase = (args.firstOrNull() as? JSONObject)?.optString("phase").orEmpty()
            Log.d(TAG, "phase:transition eventId=$eventId phase=$phase")
            // A missing phase, an empty phase or a non-object payload produces no event.
            if (phase.isNotEmpty()) emitEvent(SocketEvent.PhaseTransition(eventId, phase))
        }
        socket.on("state:update") { args ->
            val json = (args.firstOrNull() as? JSONObject)?.toString().orEmpty()
            emitEvent(SocketEvent.StateUpdate(eventId, json))
        }
        socket.on("event:finished") {
            Log.d(TAG, "event:finished eventId=$eventId")
            emitEvent(SocketEvent.EventFinished(eventId))
        }
        socket.on("event:finishing") { args ->
            val finishAt = (args.firstOrNull() as? JSONObject)?.optString("finishAt")
                ?.takeIf { it.isNotEmpty() }
            Log.d(TAG, "event:finishing eventId=$eventId finishAt=$finishAt")
            emitEvent(SocketEvent.EventFinishing(eventId, finishAt))
        }

        socket.on("force_logout") { args ->
            val reason = (args.firstOrNull() as? JSONObject)?.optString("reason")
                ?.takeIf { it.isNotEmpty() }
            Log.w(TAG, "force_logout eventId=$eventId reason=$reason")
            emitEvent(SocketEvent.ForceLogout(eventId, reason))
        }

        val rawEventNames = listOf(
            "player:position",
            "polygon:update",
            "line:update",
            "proximity:warning",
            "penalty:applied",
        )
        for (name in rawEventNames) {
            socket.on(name) { args ->
                val payload = (args.firstOrNull() as? JSONObject)?.toString().orEmpty()
                emitEvent(SocketEvent.RawNamedEvent(eventId, name, payload))
            }
        }

        // ---- pong ----
        socket.on("pong") { args ->
            val now = System.currentTimeMillis()
            // RTT is measured from the most recent ping. A late pong for an earlier ping therefore
            // reads shorter than it really was.
            val rtt = now - pingSentMs
            val json = args.firstOrNull() as? JSONObject
            val tsServer = json?.optString("tsServer")?.takeIf { it.isNotEmpty() }
            if (tsServer != null) {
                val serverMs = parseIsoMs(tsServer)
                if (serverMs != null) {
                    // Receives the send time, the server time and the receive time. If tsServer is
                    // missing or unparseable, the sync is skipped but the Pong event is still
                    // emitted.
                    serverClock.sync(pingSentMs, serverMs, now)
                }
            }
            emitEvent(SocketEvent.Pong(eventId, rtt))
        }

        // Connect — the 'connect' callback fires asynchronously but we register
        // the listener above before calling connect() so no race.
        synchronized(this) { if (activeSocket === socket) socket.connect() else return }

        // ---- ping loop (in the relay scope so it cancels on disconnect) ----
        coroutineScope {
            // The loop ends only when relayScope is cancelled. The socket's own reconnection
            // continues independently of it.
            while (isActive) {
                delay(5_000)
                // While disconnected or reconnecting, no ping is sent and pingSentMs keeps its
                // last value.
                if (socket.connected()) {
                    pingSentMs = System.currentTimeMillis()
                    socket.emit("ping")
                }
            }
        }
    }

    /**
     * Non-suspending emit into the relay. tryEmit is fine here because the
     * relay has a buffer of 64 and we drop rather than block on slow collectors.
     */
    private fun emitEvent(event: SocketEvent) {
        // The relay has no replay. Events emitted while nobody collects are discarded, including a
        // Connected that fires before the first collector subscribes. When a collector's 64-slot
        // buffer is full, tryEmit returns false and the event is lost.
        _relay.tryEmit(event)
    }

    // ---- companion helpers ----
    companion object {
        private const val TAG = "SocketGateway"

        /**
         * Strips the path from a base URL, keeping only scheme and host,
         * e.g. "https://backend.example/api/" to "https://backend.example".
         */
        internal fun wsOriginFromBaseUrl(baseUrl: String): String {
            val trimmed = baseUrl.trimEnd('/')
            val schemeEnd = trimmed.indexOf("://")
            // Input without a scheme is returned unchanged apart from the trailing slashes.
            if (schemeEnd < 0) return trimmed
            val slashAfterHost = trimmed.indexOf('/', schemeEnd + 3)
            return if (slashAfterHost < 0) trimmed else trimmed.substring(0, slashAfterHost)
        }

        /**
         * Returns the epoch milliseconds for an ISO-8601 string, or null if unparseable.
         */
        internal fun parseIsoMs(iso: String): Long? = try {
            Instant.parse(iso).toEpochMilli()
        } catch (_: Exception) {
            null
        }
    }
}
