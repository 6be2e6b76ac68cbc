package com.elrito.yachtquest.events

import com.elrito.yachtquest.data.network.dto.EventDto

/**
 * @property refreshing A reload of the current tab is in flight.
 */
data class EventListUiState(
    val role: EventRoleTab = EventRoleTab.All,
    val events: List<EventDto> = emptyList(),
    val query: String = "",
    val loading: Boolean = false,
    val refreshing: Boolean = false,
    val errorMessage: String? = null,
    val canCreateEvent: Boolean = false,
    val joinByCodeError: String? = null,
    val joinByCodeSuccess: Boolean = false,
    val loggingOut: Boolean = false,
    val loggedOut: Boolean = false,
)
