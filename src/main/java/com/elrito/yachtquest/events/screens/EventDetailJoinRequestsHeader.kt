/*
 * Lazy-list header item that titles the join requests section with the current number of requests,
 * in primary-coloured titleMedium text.
 */
package com.elrito.yachtquest.events.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.elrito.yachtquest.events.EventDetailUiState

internal class EventDetailJoinRequestsHeader(
    private val state: EventDetailUiState,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // The count is read from state.joinRequests.size at composition, so three requests show
        // (3) and an empty list shows (0).
        Text(
            "Заявки на участие (${state.joinRequests.size})",
            style = MaterialTheme.typography.titleMedium,
            color = MaterialTheme.colorScheme.primary,
        )
    }
}
