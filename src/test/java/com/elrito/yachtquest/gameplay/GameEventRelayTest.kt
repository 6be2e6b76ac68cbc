package com.elrito.yachtquest.gameplay

import android.os.Looper
import androidx.room.Room
import com.elrito.yachtquest.R
import com.elrito.yachtquest.TestSupport
import com.elrito.yachtquest.data.auth.TokenStorage
import com.elrito.yachtquest.data.local.YachtDatabase
import com.elrito.yachtquest.data.location.RoomPendingGpsBuffer
import com.elrito.yachtquest.data.socket.SocketEvent
import com.elrito.yachtquest.data.socket.SocketGateway
import com.elrito.yachtquest.di.NetworkModule
import com.elrito.yachtquest.gameplay.simulator.SimulatorEngine
import java.time.Duration
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The relay between the socket and the game: the own sound events of a tick, and a forced logout. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingSoundPool::class])
class GameEventRelayTest {

    @Test
    fun ownSoundEventsPlayTheirClipsOnceAndForcedLogoutClearsTheSession() = runBlocking {
        RecordingSoundPool.pools.clear()
        val tokens = TokenStorage(TestSupport.context).apply { accessToken = "token"; userId = "me" }
        val events = MutableSharedFlow<SocketEvent>()
        val gateway = object : SocketGateway {
            override fun isConnected() = true
            override fun events(eventId: String) = events
            override fun emit(eventId: String, event: String, data: Any?) = Unit
            override fun disconnect() = Unit
        }
        val buffer = RoomPendingGpsBuffer(Room.inMemoryDatabaseBuilder(TestSupport.context, YachtDatabase::class.java).build().pendingGpsPointDao())
        val relay = GameEventRelay(gateway, buffer, tokens, CaptureSoundPlayer(TestSupport.context), SimulatorEngine(buffer), NetworkModule.provideMoshi())
        relay.testDispatcher = Dispatchers.Unconfined
        relay.connect("e")

        val types = listOf("captured", "stole", "territory_lost", "intercepted", "interceptor", "intruded", "newline_outside", "proximity")
        val sounds = (types.map { """{"type":"$it","userId":"me"}""" } + """{"type":"captured","userId":"rival"}""").joinToString()
        val tick = SocketEvent.StateUpdate("e", """{"phase":"competition","remainingSec":60,"players":[],"soundEvents":[$sounds]}""")
        // The same payload again is a repeat of the tick and plays nothing.
        events.emit(tick)
        events.emit(tick)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        val clips = listOf(R.raw.voice_captured, R.raw.voice_enemy_captured, R.raw.voice_territory_lost, R.raw.voice_line_cut,
            R.raw.voice_enemy_line_cut, R.raw.voice_intruded, R.raw.voice_newline, R.raw.voice_proximity)
        assertEquals(List(clips.size) { 1 }, clips.map(RecordingSoundPool::plays))

        val reason = async(Dispatchers.Unconfined, CoroutineStart.UNDISPATCHED) { relay.forceLogout.first() }
        events.emit(SocketEvent.ForceLogout("e", null))
        assertEquals("Вы вошли с другого устройства", reason.await())
        assertNull(tokens.accessToken)
        relay.disconnect()
    }
}
