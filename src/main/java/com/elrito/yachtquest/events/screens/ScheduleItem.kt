/*
 * Passes an EventDto's startAt, prepMinutes and gameMinutes to DetailedScheduleBlock, so that
 * block never sees the rest of the event.
 */
package com.elrito.yachtquest.events.screens

import androidx.compose.runtime.Composable
import com.elrito.yachtquest.data.network.dto.EventDto

@Composable
internal fun ScheduleItem(event: EventDto) {
    DetailedScheduleBlock(
        startAt = event.startAt,
        prepMinutes = event.prepMinutes,
        gameMinutes = event.gameMinutes,
    )
}
