/*
 * Draws the event at a given index as an EventCard, sends clicks to onEventClick with that event's
 * id, and offers a clone action only when the state allows creating events.
 */
package com.elrito.yachtquest.events.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.elrito.yachtquest.data.network.dto.EventDto
import com.elrito.yachtquest.events.EventListUiState
import com.elrito.yachtquest.events.components.EventCard

internal class EventItemContent(
    private val items: List<EventDto>,
    private val onEventClick: (String) -> Unit,
    private val state: State<EventListUiState>,
    private val onCloneEvent: (EventDto) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index comes from items(count = events.size) over this same list, so it stays in
        // range.
        val event = items[index]
        // When canCreateEvent is false, onClone is null.
        EventCard(
            event = event,
            onClick = EventClickAction(onEventClick, event),
            onClone = if (screenState(state).canCreateEvent) CloneEventAction(onCloneEvent, event) else null,
        )
    }
}
