/*
 * Shows a clear icon button only while the current screen state holds a non-empty query, and
 * tapping it runs a ClearQueryAction that resets the query to empty.
 */
package com.elrito.yachtquest.events.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.elrito.yachtquest.events.EventListUiState
import com.elrito.yachtquest.events.EventListViewModel

internal class ClearQueryButton(
    private val state: State<EventListUiState>,
    private val viewModel: EventListViewModel,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // With an empty query nothing is emitted, so no button takes up space.
        if (screenState(state).query.isNotEmpty()) {
            IconButton(onClick = ClearQueryAction(viewModel)) {
                Icon(Icons.Filled.Clear, contentDescription = "Clear")
            }
        }
    }
}
