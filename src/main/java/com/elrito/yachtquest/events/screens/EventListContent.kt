/*
 * Fills a lazy list with one EventCard row per event. The count is the list size, each row is
 * keyed by event id and has no content type, and one shared EventItemContent draws every row by
 * its index.
 */
package com.elrito.yachtquest.events.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.State
import com.elrito.yachtquest.data.network.dto.EventDto
import com.elrito.yachtquest.events.EventListUiState

internal class EventListContent(
    private val events: List<EventDto>,
    private val onEventClick: (String) -> Unit,
    private val state: State<EventListUiState>,
    private val onCloneEvent: (EventDto) -> Unit,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        // Built once for each invoke and reused by every row's lambda.
        val itemContent = EventItemContent(events, onEventClick, state, onCloneEvent)
        lazyColumn.items(
            count = events.size,
            key = ItemKeyFunction(EventIdKey, events),
            contentType = ItemContentTypeFunction(NoContentType, events),
            // Called directly: handed over as the function value, the class fails at run time.
            itemContent = { itemContent(this, it) },
        )
    }
}
