/*
 * Shows the events list: a tab row for the user's role, a search field filtered on the device, and
 * a pull-to-refresh list of rows, plus the top-bar menu, a create button when allowed and a logout
 * confirmation dialog. The collected state is passed as one State object to the fragment classes,
 * which read it through screenState, so each reads current values when it runs. The loggedOut flag
 * and the deletedEventId argument are turned into callbacks and a snackbar, and the pull indicator
 * is kept in step with the view model's refreshing flag in both directions.
 */
package com.elrito.yachtquest.events.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.pulltorefresh.PullToRefreshContainer
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.elrito.yachtquest.data.network.dto.EventDto
import com.elrito.yachtquest.events.EventListUiState
import com.elrito.yachtquest.events.EventListViewModel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Reading .value at the call site makes the composable or lambda that calls this subscribe to
 * state changes.
 */
internal fun screenState(state: State<EventListUiState>): EventListUiState = state.value

internal fun setShowLogoutDialog(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/** Rows whose name or place contains the query, ignoring case; a blank query keeps all. */
internal fun filterEvents(events: List<EventDto>, query: String): List<EventDto> {
    // Example: the query "  bay " is trimmed to "bay" and keeps rows whose name or place contains
    // "Bay"; a null place never matches.
    val q = query.trim()
    if (q.isEmpty()) return events
    return events.filter {
        it.name.contains(q, ignoreCase = true) || it.placeName?.contains(q, ignoreCase = true) == true
    }
}

/**
 * The events list, the first screen after sign-in.
 *
 * [deletedEventId] is the id of an event just deleted on its detail screen (null when none): its
 * row is dropped, the "deleted" snackbar shows and [onDeletedEventHandled] is called so the caller
 * can clear the id.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EventListScreen(
    onEventClick: (String) -> Unit,
    onCreateEvent: () -> Unit,
    onCloneEvent: (EventDto) -> Unit,
    onAdminUsersClick: () -> Unit,
    onAdminMetricsClick: () -> Unit,
    onSettingsClick: () -> Unit,
    onLoggedOut: () -> Unit,
    deletedEventId: String? = null,
    onDeletedEventHandled: () -> Unit = {},
    viewModel: EventListViewModel = hiltViewModel(),
) {
    val state = viewModel.state.collectAsState()
    val menuExpanded = remember { mutableStateOf(false) }
    val showLogoutDialog = remember { mutableStateOf(false) }
    val snackbarHostState = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    val pullState = rememberPullToRefreshState()

    // Runs again only when loggedOut changes, so onLoggedOut is called once per transition to
    // true.
    LaunchedEffect(screenState(state).loggedOut) {
        if (screenState(state).loggedOut) onLoggedOut()
    }

    LaunchedEffect(deletedEventId) {
        // A null id ends the effect at once, so the restart caused by onDeletedEventHandled
        // clearing the id does nothing.
        val id = deletedEventId ?: return@LaunchedEffect
        viewModel.removeEventLocally(id)
        // Shown in the screen's scope: clearing the id restarts this effect and would cancel it.
        scope.launch { showEventDeletedSnackbar(snackbarHostState) }
        onDeletedEventHandled()
    }

    // A pull asks for a reload and keeps the indicator until the view model stops refreshing.
    if (pullState.isRefreshing) {
        // Entering composition only while the indicator is refreshing, this effect starts once per
        // pull and is cancelled if the indicator stops refreshing before it ends.
        LaunchedEffect(Unit) {
            viewModel.refresh()
            // first suspends until the state flow emits a value that the given predicate accepts.
            viewModel.state.first(EventListScreenNotRefreshing())
            pullState.endRefresh()
        }
    }
    // Reloads started elsewhere (first load, tab switch, retry) show the same indicator.
    LaunchedEffect(pullState) {
        // Keyed on pullState, so one collector runs for the lifetime of that state object;
        // snapshotFlow emits each time the refreshing flag changes.
        TrueOnlyFlow(snapshotFlow { screenState(state).refreshing }).collect(RefreshOnTrue(pullState))
    }
    // derivedStateOf notifies readers only when the Boolean result changes, so the haptic effect
    // below does not rerun on every drag frame.
    val thresholdReached by remember(pullState) { derivedStateOf(RefreshProgressReached(pullState)) }
    val haptic = LocalHapticFeedback.current
    LaunchedEffect(thresholdReached) {
        // Feedback is given on each crossing to true; a drop back below the threshold reruns the
        // effect without feedback.
        if (thresholdReached) haptic.performHapticFeedback(HapticFeedbackType.LongPress)
    }

    // The fragment classes are called inside lambdas: handed over as function values, they fail
    // at run time (the compiler gives them no bridge for the function type).
    val topBarActions = EventListScreenTopBarActions(
        menuExpanded,
        onAdminUsersClick,
        onAdminMetricsClick,
        onSettingsClick,
        state,
        showLogoutDialog,
    )
    // Both fragments are built from the same state holder and view model on each recomposition of
    // the screen.
    val tabs = EventListTabsContent(state, viewModel)
    val clearQueryButton = ClearQueryButton(state, viewModel)

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("События") },
                actions = { topBarActions(this) },
            )
        },
        floatingActionButton = {
            if (screenState(state).canCreateEvent) {
                FloatingActionButton(
                    onClick = onCreateEvent,
                    modifier = Modifier.testTag("events_create_button"),
                ) {
                    Icon(Icons.Filled.Add, contentDescription = "Создать событие")
                }
            }
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { padding ->
        val s = screenState(state)
        // The filtered rows are recomputed only when the event list or the query changes.
        val visible = remember(s.events, s.query) { filterEvents(s.events, s.query) }
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding),
        ) {
            // The selected index is the role's ordinal, so it matches only while the tabs are laid
            // out in the enum's declaration order.
            TabRow(
                selectedTabIndex = s.role.ordinal,
                tabs = { tabs() },
            )
            // The query lives in the view model's state; the field shows whatever value the view
            // model holds.
            OutlinedTextField(
                value = s.query,
                onValueChange = SetQueryAction(viewModel),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 8.dp)
                    .testTag("events_search"),
                placeholder = { Text("Поиск") },
                trailingIcon = { clearQueryButton() },
                singleLine = true,
            )
            // The nested-scroll connection lets a downward overscroll of the list drive the pull
            // indicator.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .nestedScroll(pullState.nestedScrollConnection),
            ) {
                LazyColumn(modifier = Modifier.fillMaxSize()) {
                    EventListContent(visible, onEventClick, state, onCloneEvent)(this)
                    // With no rows the failed first load or the empty text stands in their place.
                    if (visible.isEmpty() && !s.loading) {
                        item {
                            Column(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(24.dp),
                                horizontalAlignment = Alignment.CenterHorizontally,
                                verticalArrangement = Arrangement.spacedBy(12.dp),
                            ) {
                                // A load error takes precedence over the empty text, and the empty
                                // text tells a blank query apart from a query with no matches.
                                val error = s.errorMessage
                                if (error != null) {
                                    Text(error, color = MaterialTheme.colorScheme.error)
                                    Button(onClick = RefreshAction(viewModel)) { Text("Повторить") }
                                } else {
                                    Text(
                                        if (s.query.isBlank()) "Событий пока нет" else "Ничего не найдено",
                                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    )
                                }
                            }
                        }
                    }
                }
                // The spinner stands only for the first load, when nothing is cached.
                if (s.loading && s.events.isEmpty()) {
                    CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
                }
                // Drawn on top of the list at the top edge of the box, after the list and the
                // spinner.
                PullToRefreshContainer(
                    state = pullState,
                    modifier = Modifier.align(Alignment.TopCenter),
                )
            }
        }
    }

    if (showLogoutDialog.value) {
        // Only the two buttons close the dialog; a tap outside it does nothing.
        AlertDialog(
            onDismissRequest = EventListScreenEmptyAction(),
            title = { Text("Выйти из аккаунта?") },
            confirmButton = {
                TextButton(
                    onClick = LogoutAction(viewModel, showLogoutDialog),
                    modifier = Modifier.testTag("events_logout_confirm"),
                ) { Text("Выйти") }
            },
            dismissButton = {
                TextButton(onClick = DismissLogoutAction(showLogoutDialog)) { Text("Отмена") }
            },
        )
    }
}
