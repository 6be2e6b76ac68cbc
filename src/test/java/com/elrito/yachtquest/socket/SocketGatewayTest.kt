package com.elrito.yachtquest.socket

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.elrito.yachtquest.TestSupport
import com.elrito.yachtquest.TestSupport.backend
import com.elrito.yachtquest.data.auth.TokenStorage
import com.elrito.yachtquest.data.network.dto.CreateEventRequest
import com.elrito.yachtquest.data.network.dto.GameZoneDto
import com.elrito.yachtquest.data.socket.SocketEvent
import com.elrito.yachtquest.data.socket.SocketGatewayImpl
import com.elrito.yachtquest.data.time.ServerClock
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import java.time.Instant

/** The app's SocketGatewayImpl against the backend stand-in: connect, clock sync, emit, ticks. */
@RunWith(AndroidJUnit4::class)
class SocketGatewayTest {
    @Test
    fun socketGatewayRelaysPongAndTicksFromTheStandIn() = runBlocking {
        TestSupport.signIn(TestSupport.ADMIN)
        val tokens = TokenStorage(TestSupport.context)
        val eventId = TestSupport.eventsRepository().create(
            CreateEventRequest(
                name = "Socket", description = null, placeName = null,
                startAt = Instant.ofEpochMilli(backend.now()).toString(), prepMinutes = 10, gameMinutes = 30,
                gameZone = GameZoneDto(59.9, 30.2, 60.0, 30.4), participantIds = listOf(tokens.userId!!),
            ),
        ).eventId
        val clock = ServerClock()
        val gateway = SocketGatewayImpl(tokens, clock)
        try {
            withTimeout(20_000) {
                val events = gateway.events(eventId)
                // The ping sent on connect is answered with the stand-in's time, which syncs the clock.
                events.first { it is SocketEvent.Pong }
                assertTrue(clock.isSynced)
                gateway.emit(eventId, "gps:point", JSONObject().put("lat", 59.95).put("lon", 30.31))
                val tick = events.first { it is SocketEvent.StateUpdate && "59.95" in it.rawPayload } as SocketEvent.StateUpdate
                assertEquals(eventId, tick.eventId)
                assertEquals("preparation", JSONObject(tick.rawPayload).getString("phase"))
            }
        } finally {
            gateway.disconnect()
        }
    }
}
