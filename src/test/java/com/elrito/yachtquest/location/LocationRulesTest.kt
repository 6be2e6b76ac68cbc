/*
 * Tests LocationFilter's acceptance rule and SimulatorEngine's stepping under Robolectric. The
 * engine test gives the engine a StandardTestDispatcher and a fixed clock, advances virtual time a
 * tick at a time, and reads what the engine wrote into Recorder, an in-memory PendingGpsBuffer.
 */
package com.elrito.yachtquest.location

import com.elrito.yachtquest.common.map.computeDistanceBetween
import com.elrito.yachtquest.common.map.computeHeading
import com.elrito.yachtquest.data.local.PendingGpsPointEntity
import com.elrito.yachtquest.data.location.GpsFix
import com.elrito.yachtquest.data.location.LocationFilter
import com.elrito.yachtquest.data.location.PendingGpsBuffer
import com.elrito.yachtquest.gameplay.simulator.SimulatorEngine
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.osmdroid.util.GeoPoint
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LocationRulesTest {

    @Test
    fun filterKeepsFixesUpTo15MetresThatMoveAtLeast2Metres() {
        // A new filter has no earlier fix, so the first fix is judged by accuracy alone.
        val filter = LocationFilter()
        // The accuracy bound is inclusive: 15 m passes and 15.1 m fails.
        assertTrue(filter.accept(54.3, 10.1, 15f))
        assertFalse(filter.accept(54.3, 10.1, 15.1f))
        // A few centimetres of jitter is dropped; 3 m north is kept.
        assertFalse(filter.accept(54.3000003, 10.1, 5f))
        assertTrue(filter.accept(54.300027, 10.1, 5f))
    }

    /** One tick a second moves the set speed toward the waypoint and writes a simulated point. */
    @Test
    fun engineStepsTowardWaypointOncePerSecond() {
        val points = mutableListOf<PendingGpsPointEntity>()
        val scheduler = StandardTestDispatcher()
        // The fixed clock returns 5 000 ms on every read.
        val engine = SimulatorEngine(Recorder(points)).apply { testDispatcher = scheduler; nowMs = { 5_000L } }
        val start = GeoPoint(54.3, 10.1)
        // The waypoint 0.001° north is about 111 m away, farther than the steps tested below.
        engine.setWaypoint(54.301, 10.1) // not running: ignored
        engine.start("e1")
        engine.seedPosition(start.latitude, start.longitude)
        engine.setWaypoint(54.301, 10.1)
        // 10 knots is 10 × 0.5144 = 5.144 m/s.
        engine.setSpeed(10)
        // At 999 ms no tick has fired; 2 more ms pass the one-second mark for the first point, and
        // a further 1 000 ms gives the second.
        scheduler.scheduler.advanceTimeBy(999)
        scheduler.scheduler.runCurrent()
        assertTrue(points.isEmpty())
        scheduler.scheduler.advanceTimeBy(2)
        scheduler.scheduler.runCurrent()
        scheduler.scheduler.advanceTimeBy(1_000)
        scheduler.scheduler.runCurrent()

        assertEquals(2, points.size)
        val (first, second) = points
        assertEquals(5.144, computeDistanceBetween(start, GeoPoint(first.latitude, first.longitude)), 0.01)
        // The second point is 2 × 5.144 ≈ 10.289 m from the start, with a heading of 0°, due
        // north.
        assertEquals(10.289, computeDistanceBetween(start, GeoPoint(second.latitude, second.longitude)), 0.01)
        assertEquals(0.0, computeHeading(start, GeoPoint(second.latitude, second.longitude)), 0.1)
        // Engine points are marked simulated, carry the event id and report 5 m accuracy.
        assertTrue(first.simulated && first.eventId == "e1" && first.accuracyM == 5f)
        assertEquals(5.144f, first.speedMps!!, 0.01f)
        // The clock stood still: timestamps still advance a second per point.
        assertEquals(listOf(5_000L, 6_000L), points.map { it.timestampMs })

        // Within one step of the waypoint the yacht lands on it and the waypoint is done.
        engine.setWaypoint(second.latitude + 0.00003, second.longitude)
        scheduler.scheduler.advanceTimeBy(1_000)
        scheduler.scheduler.runCurrent()
        assertEquals(second.latitude + 0.00003, points.last().latitude, 1e-9)
        assertEquals(3.34f, points.last().speedMps!!, 0.02f)
        assertNull(engine.targetWaypoint.value)

        // Without a waypoint, or at zero knots, the yacht stands and writes nothing.
        scheduler.scheduler.advanceTimeBy(1_000)
        scheduler.scheduler.runCurrent()
        engine.setWaypoint(54.31, 10.1)
        engine.setSpeed(0)
        scheduler.scheduler.advanceTimeBy(1_000)
        scheduler.scheduler.runCurrent()
        assertEquals(3, points.size)
        engine.stop()
    }

    /** Records what the engine writes. */
    private class Recorder(val points: MutableList<PendingGpsPointEntity>) : PendingGpsBuffer {
        override val latestFix = MutableStateFlow<GpsFix?>(null)
        override suspend fun enqueue(point: PendingGpsPointEntity) { points += point }
        override suspend fun take(eventId: String, limit: Int) = points.toList()
        override suspend fun ack(ids: List<Long>) = Unit
        override suspend fun clear(eventId: String) = Unit
        override suspend fun count(eventId: String) = points.size
        override fun observeAll(eventId: String) = emptyFlow<List<PendingGpsPointEntity>>()
        override fun setTtl(ttlMs: Long) = Unit
    }
}
