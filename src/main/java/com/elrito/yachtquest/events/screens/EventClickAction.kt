/*
 * Reports a click by passing only the bound event's id, not the whole event, to onEventClick.
 */
package com.elrito.yachtquest.events.screens

import com.elrito.yachtquest.data.network.dto.EventDto

internal class EventClickAction(
    private val onEventClick: (String) -> Unit,
    private val event: EventDto,
) : () -> Unit {
    override fun invoke() {
        onEventClick(event.id)
    }
}
