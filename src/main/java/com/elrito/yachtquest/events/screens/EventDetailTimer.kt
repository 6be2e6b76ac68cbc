package com.elrito.yachtquest.events.screens

import java.time.Duration
import java.time.Instant
import kotlin.math.max

/**
 * Decides the next auto-refresh step for the event-detail screen.
 *
 * Finished or cancelled events, and unparsable start times, stop the timer. A scheduled event
 * whose start time has passed refreshes every second. Before the start it waits until the start
 * time, and during the prep window it waits until the prep window ends (at least one second
 * either way). After the prep window the delay is zero.
 */
internal fun nextRefreshStep(
    state: String,
    startAt: String,
    prepMinutes: Int,
    nowMs: Long,
): RefreshTimerStep {
    if (state == "finished" || state == "cancelled") return RefreshTimerStep.Stop
    val startEpoch = try {
        Instant.parse(startAt).toEpochMilli()
    } catch (_: Exception) {
        return RefreshTimerStep.Stop
    }
    // The 60_000L literal makes the product Long, so a large prepMinutes cannot overflow Int.
    val prepEndEpoch = startEpoch + prepMinutes * 60_000L
    val delayMs = when {
        // Checked first, so a scheduled event past its start never reaches the prep-window wait.
        state == "scheduled" && nowMs >= startEpoch -> 1_000L
        // Before the start this waits for startEpoch, after it for prepEndEpoch; e.g. start 10:00,
        // 15 prep minutes, now 10:05 gives 600_000 ms.
        nowMs < prepEndEpoch -> max(1_000L, (if (nowMs >= startEpoch) prepEndEpoch else startEpoch) - nowMs)
        else -> 0L // past the prep window
    }
    return RefreshTimerStep.WaitThenRefresh(delayMs)
}

/** Time left from [nowMs] until [startAt]; zero if [startAt] can't be parsed. */
internal fun countdownBetween(nowMs: Long, startAt: String): Duration = try {
    Duration.between(Instant.ofEpochMilli(nowMs), Instant.parse(startAt))
} catch (_: Exception) {
    Duration.ZERO
}

/**
 * Rounds *up* to whole minutes, treating negative durations as zero, and shows days and hours,
 * hours and minutes, or just minutes depending on the total.
 */
internal fun formatCountdown(d: Duration): String {
    val safeMs = if (d.isNegative) Duration.ZERO else d
    // Ceiling division: 1 ms shows as 1 minute, while exactly 60_000 ms stays 1 minute.
    val totalMinutes = ((safeMs.toMillis() + 59_999) / 60_000).toInt()
    val days = totalMinutes / 1_440
    val hours = (totalMinutes % 1_440) / 60
    val minutes = totalMinutes % 60
    return when {
        days > 0 -> "${days}д ${hours}ч"
        hours > 0 -> "${hours}ч ${minutes}м"
        else -> "${minutes}м"
    }
}
