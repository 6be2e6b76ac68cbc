/*
 * Suspend predicate that is true once the given list state is not refreshing.
 */
package com.elrito.yachtquest.events.screens

import com.elrito.yachtquest.events.EventListUiState

@Suppress("ComposeUnstableLambda")
internal class EventListScreenNotRefreshing : suspend (EventListUiState) -> Boolean {
    override suspend fun invoke(state: EventListUiState): Boolean = !state.refreshing
}
