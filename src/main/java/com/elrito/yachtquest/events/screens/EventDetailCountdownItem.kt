/*
 * Lazy-list item that draws CountdownBlock from the event's start time, preparation minutes, state
 * and finish reason.
 */
package com.elrito.yachtquest.events.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.elrito.yachtquest.data.network.dto.EventDto

internal class EventDetailCountdownItem(
    private val event: EventDto,
    private val nowMs: () -> Long,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // nowMs is handed through as a function rather than a sampled value, so no fixed time is
        // captured here.
        CountdownBlock(
            startAt = event.startAt,
            prepMinutes = event.prepMinutes,
            state = event.state,
            finishedReason = event.finishedReason,
            nowMs = nowMs,
        )
    }
}
