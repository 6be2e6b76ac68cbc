/*
 * Draws two tabs, All and My. Each tab is marked selected when the state's role equals its
 * EventRoleTab value, and tapping it calls an onClick handler built from the view model.
 */
package com.elrito.yachtquest.events.screens

import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.elrito.yachtquest.events.EventListUiState
import com.elrito.yachtquest.events.EventListViewModel
import com.elrito.yachtquest.events.EventRoleTab

internal class EventListTabsContent(
    private val state: State<EventListUiState>,
    private val viewModel: EventListViewModel,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Both selected flags test the same role value, so at most one tab is selected at a time.
        // If role is neither All nor My, neither tab is selected.
        Tab(
            selected = screenState(state).role == EventRoleTab.All,
            onClick = EventListScreenSelectAllTab(viewModel),
            text = { Text("All") },
        )
        Tab(
            selected = screenState(state).role == EventRoleTab.My,
            onClick = EventListScreenSelectMyTab(viewModel),
            text = { Text("My") },
        )
    }
}
