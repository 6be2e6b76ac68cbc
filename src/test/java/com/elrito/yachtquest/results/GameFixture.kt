package com.elrito.yachtquest.results

import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.semantics.SemanticsProperties
import com.elrito.yachtquest.TestSupport
import com.elrito.yachtquest.data.auth.TokenStorage
import io.socket.client.Ack
import io.socket.client.IO
import io.socket.client.Socket
import java.time.Instant
import java.util.Collections
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.json.JSONTokener

/** Games on the backend stand-in for the results, replay and admin tests, set up through its API. */
object GameFixture {
    class Player(val id: String, val token: String, val email: String)
    class Game(val id: String, val name: String, val start: Long, val players: List<Player>)

    private val http = OkHttpClient()
    private val backend get() = TestSupport.backend

    /** One REST call; the parsed JSON answer (null for 204). */
    fun call(method: String, path: String, token: String?, body: Map<String, Any?>? = null): Any? {
        val request = Request.Builder().url(backend.baseUrl + path)
            .method(method, body?.let { JSONObject(it).toString().toRequestBody("application/json".toMediaType()) })
        token?.let { request.header("Authorization", "Bearer $it") }
        http.newCall(request.build()).execute().use { r ->
            val text = r.body!!.string()
            check(r.isSuccessful) { "$method $path: ${r.code} $text" }
            return if (text.isBlank()) null else JSONTokener(text).nextValue()
        }
    }

    /** A new user signed in on the stand-in only (the app's stored session stays). */
    fun newPlayer(email: String = TestSupport.newEmail()): Player {
        call("POST", "auth/request-code", null, mapOf("email" to email))
        val r = call("POST", "auth/verify-code", null, mapOf("email" to email, "code" to backend.lastCode(email))) as JSONObject
        return Player(r.getJSONObject("user").getString("id"), r.getString("accessToken"), email)
    }

    /** Signs the app in as the admin; its token. */
    fun signInAdmin(): String {
        TestSupport.signIn(TestSupport.ADMIN)
        return TokenStorage(TestSupport.context).accessToken!!
    }

    /** An event of [names] that starts now on the stand-in's clock; the game lasts two minutes. */
    fun createGame(adminToken: String, names: List<String>, prepMinutes: Int = 0): Game {
        val players = names.map { newPlayer() }
        val start = backend.now()
        val name = "Regatta ${System.nanoTime()}"
        val created = call("POST", "events", adminToken, mapOf(
            "name" to name, "startAt" to Instant.ofEpochMilli(start).toString(), "prepMinutes" to prepMinutes,
            "gameMinutes" to 2, "gameZone" to mapOf("lat1" to 56.9, "lon1" to 24.0, "lat2" to 57.1, "lon2" to 24.3),
            "participants" to players.mapIndexed { i, p -> mapOf("userId" to p.id, "displayName" to names[i]) },
        )) as JSONObject
        return Game(created.getString("eventId"), name, start + prepMinutes * 60_000L, players)
    }

    /** Boat i sails north from (56.95, 24.05 + 0.05 i), a point each 10 s for 90 s; then the game ends. */
    fun finishedGame(adminToken: String, names: List<String>): Game {
        val game = createGame(adminToken, names)
        backend.advanceClock(100_000)
        game.players.forEachIndexed { i, p ->
            sendPoints(game.id, p, (0..9).map { k -> Triple(game.start + k * 10_000L, 56.95 + 0.001 * k, 24.05 + 0.05 * i) })
        }
        backend.advanceClock(30_000)
        return game
    }

    /** Emits `gps:point`s as the player's app would; the stand-in's acks (accepted or not). */
    fun sendPoints(eventId: String, player: Player, points: List<Triple<Long, Double, Double>>): List<Boolean> {
        val options = IO.Options.builder().setForceNew(true).setAuth(mapOf("token" to player.token, "eventId" to eventId)).build()
        val socket = IO.socket("${backend.origin}/events", options)
        val acks = Collections.synchronizedList(mutableListOf<Boolean>())
        val done = CountDownLatch(points.size)
        socket.on(Socket.EVENT_CONNECT) {
            points.forEach { (t, lat, lon) ->
                val point = JSONObject(mapOf("lat" to lat, "lon" to lon, "tsClient" to Instant.ofEpochMilli(t).toString()))
                socket.emit("gps:point", arrayOf(point), Ack { acks += (it[0] as JSONObject).getBoolean("ok"); done.countDown() })
            }
        }
        socket.connect()
        check(done.await(20, TimeUnit.SECONDS)) { "no acks" }
        socket.close()
        return acks
    }
}

fun ComposeTestRule.waitText(text: String, substring: Boolean = false) =
    waitUntil(20_000) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

/** From the events list: finds the event by its name and opens its detail. */
fun ComposeTestRule.openEvent(name: String) {
    waitUntil(20_000) { onAllNodesWithText("События").fetchSemanticsNodes().isNotEmpty() }
    onNodeWithTag("events_search").performTextInput(name)
    waitUntil(20_000) { onAllNodes(hasText(name) and !hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
    onNode(hasText(name) and !hasSetTextAction()).performClick()
}

/** Scrolls the screen's list to the node with [text] and clicks it. */
fun ComposeTestRule.scrollClick(text: String) {
    waitUntil(20_000) { onAllNodes(hasScrollAction()).fetchSemanticsNodes().isNotEmpty() }
    onNode(hasScrollAction()).performScrollToNode(hasText(text))
    onNode(hasText(text) and !hasScrollAction()).performClick()
}

val SemanticsNodeInteraction.text get() = fetchSemanticsNode().config[SemanticsProperties.Text].joinToString { it.text }
