// Stand-in for the game backend: an in-memory server on 127.0.0.1 that serves the app's REST API
// under http://127.0.0.1:<port>/api/ and its Socket.IO namespace /events on the same port (the app
// takes the socket origin from the base URL). The real game server can't be had here; tests start
// this plain replacement in-process, as does the start command (run/StartApp.kt). Sign-in codes go
// to its log, which is its mailbox.
package stubs.backend

import com.corundumstudio.socketio.Configuration
import com.corundumstudio.socketio.SocketIOChannelInitializer
import com.corundumstudio.socketio.SocketIOServer
import io.netty.buffer.Unpooled
import io.netty.channel.ChannelFutureListener
import io.netty.channel.ChannelHandlerContext
import io.netty.channel.ChannelInboundHandlerAdapter
import io.netty.channel.ChannelPipeline
import io.netty.handler.codec.http.DefaultFullHttpResponse
import io.netty.handler.codec.http.FullHttpRequest
import io.netty.handler.codec.http.HttpHeaderNames
import io.netty.handler.codec.http.HttpResponseStatus
import io.netty.handler.codec.http.HttpUtil
import io.netty.handler.codec.http.HttpVersion
import io.netty.handler.codec.http.QueryStringDecoder
import java.net.InetAddress
import java.net.ServerSocket
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

class BackendStandIn private constructor(admins: Set<String>, accessTokenTtlMs: Long) {
    private val store = GameStore(admins.map { it.trim().lowercase() }.toSet(), accessTokenTtlMs)
    val port = ServerSocket(0, 1, InetAddress.getByName(HOST)).use { it.localPort }
    val origin = "http://$HOST:$port"
    /** What the app's base-URL setting (system property yachtquest.baseUrl) is set to. */
    val baseUrl = "$origin/api/"

    private val server = SocketIOServer(Configuration().apply {
        hostname = HOST
        setPort(this@BackendStandIn.port)
        // Paths outside /socket.io/ are passed on to the REST handler instead of being refused.
        isAllowCustomRequests = true
    })
    private val socket = GameSocket(store, server)
    private val worker = Executors.newSingleThreadScheduledExecutor { Thread(it, "backend-stand-in").apply { isDaemon = true } }
    private val rest = RestApi(store, socket, origin) { worker.execute(it) }

    private fun start(): BackendStandIn {
        server.setPipelineFactory(object : SocketIOChannelInitializer() {
            override fun addSocketioHandlers(pipeline: ChannelPipeline) {
                super.addSocketioHandlers(pipeline)
                pipeline.addAfter(AUTHORIZE_HANDLER, "rest", RestHandler())
            }
        })
        server.start()
        var planned = System.nanoTime()
        worker.scheduleAtFixedRate({
            planned += TimeUnit.SECONDS.toNanos(1)
            synchronized(store) { store.counters.tickLagSeconds = maxOf(0L, System.nanoTime() - planned) / 1e9 }
            runCatching { socket.tick() }.onFailure { it.printStackTrace() }
        }, 1, 1, TimeUnit.SECONDS)
        println("[backend stand-in] listening on $baseUrl")
        return this
    }

    fun stop() {
        worker.shutdownNow()
        server.stop()
    }

    /** The last sign-in code mailed to [email], as the log shows it. */
    fun lastCode(email: String): String? = synchronized(store) { store.mailbox[email.trim().lowercase()] }

    /** The FCM tokens registered for [email]'s user, as the backend keeps them. */
    fun fcmTokens(email: String): Set<String> =
        synchronized(store) { store.users.values.firstOrNull { it.email == email.trim().lowercase() }?.fcmTokens?.toSet().orEmpty() }

    /** The stand-in's clock now (the wall clock plus every [advanceClock]), in epoch ms. */
    fun now(): Long = store.now()

    /** How many presence pings [email]'s sessions sent. */
    fun presencePings(email: String): Int =
        synchronized(store) { store.users.values.firstOrNull { it.email == email.trim().lowercase() }?.presencePings ?: 0 }

    /** Drops every live game socket (the app sees its connection lost). */
    fun dropSockets() = socket.dropAll()

    /** Moves the stand-in's clock (event phases, token expiry, pong times) forward by [ms]. */
    fun advanceClock(ms: Long) {
        store.clockOffsetMs += ms
    }

    /** Answers the requests under /api/; socket.io requests go on to netty-socketio's handlers. */
    private inner class RestHandler : ChannelInboundHandlerAdapter() {
        override fun channelRead(ctx: ChannelHandlerContext, msg: Any) {
            val request = msg as? FullHttpRequest
            val decoder = request?.let { QueryStringDecoder(it.uri()) }
            if (request == null || !decoder!!.path().startsWith("/api/")) {
                ctx.fireChannelRead(msg)
                return
            }
            try {
                val (status, json) = rest.handle(
                    request.method().name(), decoder.path().removePrefix("/api/"), decoder.parameters(),
                    request.content().toString(Charsets.UTF_8), request.headers().get(HttpHeaderNames.AUTHORIZATION),
                )
                val response = DefaultFullHttpResponse(
                    HttpVersion.HTTP_1_1, HttpResponseStatus.valueOf(status),
                    json?.let { Unpooled.copiedBuffer(it, Charsets.UTF_8) } ?: Unpooled.EMPTY_BUFFER,
                )
                if (json != null) response.headers().set(HttpHeaderNames.CONTENT_TYPE, "application/json; charset=utf-8")
                HttpUtil.setContentLength(response, response.content().readableBytes().toLong())
                val keepAlive = HttpUtil.isKeepAlive(request)
                HttpUtil.setKeepAlive(response, keepAlive)
                val written = ctx.writeAndFlush(response)
                if (!keepAlive) written.addListener(ChannelFutureListener.CLOSE)
            } finally {
                request.release()
            }
        }
    }

    companion object {
        const val HOST = "127.0.0.1"

        /**
         * Starts a stand-in on a free port of 127.0.0.1. [admins] are the emails that
         * get the admin role when they first sign in.
         */
        fun start(admins: Set<String> = emptySet(), accessTokenTtlMs: Long = 15 * 60_000L) =
            BackendStandIn(admins, accessTokenTtlMs).start()
    }
}

