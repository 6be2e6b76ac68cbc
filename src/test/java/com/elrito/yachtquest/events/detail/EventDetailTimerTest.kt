package com.elrito.yachtquest.events.detail

import com.elrito.yachtquest.events.screens.RefreshTimerStep.Stop
import com.elrito.yachtquest.events.screens.RefreshTimerStep.WaitThenRefresh
import com.elrito.yachtquest.events.screens.formatCountdown
import com.elrito.yachtquest.events.screens.nextRefreshStep
import java.time.Duration
import java.time.Instant
import org.junit.Assert.assertEquals
import org.junit.Test

/** The detail screen's refresh-step rule and countdown text. */
class EventDetailTimerTest {
    private val start = "2030-05-01T10:00:00Z"
    private val startMs = Instant.parse(start).toEpochMilli()
    private fun step(state: String, nowMs: Long, startAt: String = start) = nextRefreshStep(state, startAt, 15, nowMs)

    @Test
    fun nextRefreshStepFollowsThePhases() {
        assertEquals(Stop, step("finished", startMs))
        assertEquals(Stop, step("cancelled", startMs - 60_000))
        assertEquals(Stop, step("scheduled", startMs, startAt = "soon"))
        // Before the start: wait for the start, at least a second.
        assertEquals(WaitThenRefresh(120_000), step("scheduled", startMs - 120_000))
        assertEquals(WaitThenRefresh(1_000), step("scheduled", startMs - 200))
        // Still scheduled on the server past the start: every second.
        assertEquals(WaitThenRefresh(1_000), step("scheduled", startMs + 5 * 60_000))
        // In the preparation window: wait for its end (start 10:00, 15 min, now 10:05).
        assertEquals(WaitThenRefresh(600_000), step("preparation", startMs + 5 * 60_000))
        // Past the preparation window: at once.
        assertEquals(WaitThenRefresh(0), step("competition", startMs + 20 * 60_000))
    }

    @Test
    fun countdownRoundsUpToMinutesAndPicksItsUnits() {
        assertEquals("2д 3ч", formatCountdown(Duration.ofDays(2).plusHours(3)))
        assertEquals("3ч 5м", formatCountdown(Duration.ofHours(3).plusMinutes(5)))
        assertEquals("7м", formatCountdown(Duration.ofMinutes(7)))
        assertEquals("1м", formatCountdown(Duration.ofMillis(1)))
        assertEquals("1ч 0м", formatCountdown(Duration.ofMinutes(59).plusSeconds(1)))
        assertEquals("0м", formatCountdown(Duration.ofMinutes(-3)))
    }
}
