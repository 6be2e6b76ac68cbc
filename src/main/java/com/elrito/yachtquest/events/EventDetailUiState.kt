/*
 * Describes everything the event detail screen shows at one moment: the loaded event, the user's
 * role and membership, progress flags for join, share, recalculate, cancel and join-request
 * actions, pending join requests and one-shot navigation signals.
 */
package com.elrito.yachtquest.events

import com.elrito.yachtquest.data.network.dto.EventDto
import com.elrito.yachtquest.data.network.dto.JoinRequestDto
import com.elrito.yachtquest.data.network.dto.ShareLinkResponse

/**
 * Every field has a default, so an instance built with no arguments stands for an idle screen with
 * no event loaded, no error and nothing in progress.
 */
data class EventDetailUiState(
    val eventId: String = "",
    val event: EventDto? = null,
    val loading: Boolean = false,
    val errorMessage: String? = null,
    val joining: Boolean = false,
    val joinSuccess: Boolean = false,
    val sharingLinkLoading: Boolean = false,
    val shareLink: ShareLinkResponse? = null,
    val isAdmin: Boolean = false,
    val isAdminUser: Boolean = false,
    val recalculating: Boolean = false,
    val recalculateMessage: String? = null,
    val recalcProgress: Float? = null,
    val isParticipant: Boolean = false,
    val hasLeft: Boolean = false,
    val joinRequests: List<JoinRequestDto> = emptyList(),
    val joinRequestsLoading: Boolean = false,
    val actionLoadingId: String? = null,
    val cancelling: Boolean = false,
    val currentUserId: String? = null,
    val joinRequestSent: Boolean = false,
    val joinRequestLoading: Boolean = false,
    val navigateToEvents: Boolean = false,
    val navigateToGame: Boolean = false,
    val deletedEvent: Boolean = false
)
