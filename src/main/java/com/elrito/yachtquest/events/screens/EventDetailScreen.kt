/*
 * Shows one event from the view model's state flow and sends every button, field and dialog choice
 * back to the view model, which owns all server work. One-shot flags in the state (navigateToGame,
 * navigateToEvents, joinSuccess) are turned here into navigation callbacks or a snackbar and
 * acknowledged to the view model at once, so each fires a single time. While no event is held the
 * screen shows a spinner or an error with retry; otherwise a lazy list whose items depend on the
 * event's state and on the isAdmin, isAdminUser, isParticipant and hasLeft flags, with the
 * finish/cancel and shorten dialogs drawn over it.
 */
package com.elrito.yachtquest.events.screens

import android.content.Intent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.elrito.yachtquest.data.network.dto.EventDto
import com.elrito.yachtquest.data.network.dto.ParticipantDto
import com.elrito.yachtquest.events.EventDetailViewModel
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import kotlinx.coroutines.launch

/**
 * Event detail screen (route [com.elrito.yachtquest.common.navigation.Routes.EventDetail]; the
 * view model reads the "eventId" argument).
 *
 * @param onBack        the back arrow.
 * @param onOpenGame    called with the event id when the game map should open (after "Начать
 *   игру"; a non-participant has joined first).
 * @param onOpenResults called with the event id from the results button of a finished event.
 * @param onOpenReplay  called with the event id from the replay button of a finished event.
 * @param onDeleted     called once with the event id after the event was deleted here, or
 *   vanished on the server while shown. The host returns to the list, which drops the row and
 *   shows the "Событие удалено" snackbar.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EventDetailScreen(
    onBack: () -> Unit,
    onOpenGame: (String) -> Unit,
    onOpenResults: (String) -> Unit,
    onOpenReplay: (String) -> Unit,
    onDeleted: (String) -> Unit,
    viewModel: EventDetailViewModel = hiltViewModel(),
) {
    // Every read of state below follows this collected value, so any state the view model emits
    // recomposes the whole screen body.
    val state by viewModel.state.collectAsState()
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val snackbarHostState = remember { SnackbarHostState() }
    // The two inputs and the consent box use rememberSaveable and survive activity recreation; the
    // dialog flags and shareRequested use plain remember and reset to false after it.
    val displayNameInput = rememberSaveable { mutableStateOf("") }
    val inviteCodeInput = rememberSaveable { mutableStateOf("") }
    val consent = rememberSaveable { mutableStateOf(false) }
    // Kept as the MutableState holder rather than a delegated var because
    // DismissCancelDialogAction takes the holder itself and writes to it.
    val showCancelDialog = remember { mutableStateOf(false) }
    var showShortenDialog by remember { mutableStateOf(false) }
    var shareRequested by remember { mutableStateOf(false) }

    // The flag is acknowledged before navigating so the view model's next state no longer carries
    // it; if it stayed true, coming back to this screen would rerun the effect and reopen the
    // game.
    LaunchedEffect(state.navigateToGame) {
        if (state.navigateToGame) {
            viewModel.acknowledgeGameNavigation()
            onOpenGame(state.eventId)
        }
    }
    // Same pattern as the game flag: clearing first keeps onDeleted to one call per deletion.
    LaunchedEffect(state.navigateToEvents) {
        if (state.navigateToEvents) {
            viewModel.clearDeletedFlag()
            onDeleted(state.eventId)
        }
    }
    LaunchedEffect(state.joinSuccess) {
        if (state.joinSuccess) {
            // Shown in the screen's scope: clearing the flag restarts this effect.
            scope.launch { snackbarHostState.showSnackbar("Вы участвуете в событии") }
            viewModel.clearJoinSuccess()
        }
    }
    // Keyed on both the link and the tap flag, so the chooser opens whichever of the two arrives
    // last. The flag is reset before starting the activity, which keeps a later link change from
    // opening the chooser a second time without a new tap. If a link is already in state, flipping
    // the flag alone opens the chooser with that link.
    LaunchedEffect(state.shareLink, shareRequested) {
        val link = state.shareLink
        if (shareRequested && link != null) {
            shareRequested = false
            // A plain-text ACTION_SEND carrying only the URL, wrapped in a chooser so the user
            // picks the target app each time.
            val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, link.shareUrl)
            context.startActivity(Intent.createChooser(send, "Поделиться ссылкой"))
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(state.event?.name ?: "Событие") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Назад")
                    }
                },
                actions = {
                    IconButton(onClick = viewModel::refresh) {
                        Icon(Icons.Filled.Refresh, contentDescription = "Обновить")
                    }
                },
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { padding ->
        Box(modifier = Modifier.fillMaxSize().padding(padding)) {
            // Copied to a local val so the null checks in the when below smart-cast it for the
            // rest of the block.
            val event = state.event
            // Order matters: a missing event while loading shows the spinner, a missing event
            // afterwards shows the error or the not-found text, and any held event shows the list
            // even during a refresh.
            when {
                event == null && state.loading -> CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
                event == null -> Column(
                    modifier = Modifier.align(Alignment.Center).padding(24.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    Text(state.errorMessage ?: "Событие не найдено", color = MaterialTheme.colorScheme.error)
                    OutlinedButton(onClick = viewModel::refresh) { Text("Повторить") }
                }
                else -> {
                    // Joining, starting and the manager's changes are offered only while the
                    // event is not over.
                    val open = event.state != "finished" && event.state != "cancelled"
                    // Typed as List<Any?> because the list-item fragment classes take their items
                    // as Any?.
                    val requests: List<Any?> = state.joinRequests
                    val requestContent = JoinRequestItemContent(
                        requests, state, viewModel::approveJoinRequest, viewModel::rejectJoinRequest,
                    )
                    // A null participant list becomes empty; the sort is redone on each
                    // recomposition of this block.
                    val participants: List<Any?> =
                        event.participants.orEmpty().sortedWith(ParticipantJoinedAtComparator<ParticipantDto>())
                    val participantContent = EventDetailParticipantItemContent(
                        participants, state, event, viewModel::setParticipantSimulator, viewModel::setParticipantTeam,
                    )
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(16.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        // With an event already shown, an error from a later action is placed at
                        // the top of the list instead of replacing it.
                        state.errorMessage?.let { msg ->
                            item { Text(msg, color = MaterialTheme.colorScheme.error) }
                        }
                        // The countdown reads the view model's server clock, not the device clock.
                        item { with(EventDetailCountdownItem(event, viewModel::serverNowMs)) { invoke() } }
                        item { ScheduleItem(event) }
                        if (!event.placeName.isNullOrBlank()) item { LocationTextItem(event.placeName) }
                        if (!event.description.isNullOrBlank()) item { PlainTextItem(event.description) }
                        // isAdmin gates the admin card, sharing and the manage buttons; the
                        // join-request section further down is gated separately by isAdminUser.
                        if (state.isAdmin) {
                            item { EventDetailAdminItem(event)(this) }
                            item {
                                Column {
                                    // Setting shareRequested before asking for a link is what lets
                                    // the effect above open the chooser once the link arrives.
                                    OutlinedButton(
                                        onClick = {
                                            shareRequested = true
                                            viewModel.createShareLink()
                                        },
                                        modifier = Modifier.fillMaxWidth(),
                                        enabled = !state.sharingLinkLoading,
                                    ) { Text(if (state.sharingLinkLoading) "Создание ссылки..." else "Поделиться ссылкой") }
                                    state.shareLink?.let { Text(it.shareUrl, style = MaterialTheme.typography.bodySmall) }
                                }
                            }
                        }
                        // The join block is offered only to someone not yet in the event who has
                        // not left it, and only while the event is open.
                        if (open && !state.isParticipant && !state.hasLeft) {
                            item {
                                DisplayNameFieldItem(
                                    displayNameInput,
                                    label = { Text("Имя в игре") },
                                    supportingText = { Text("Необязательно, до 40 символов") },
                                )
                            }
                            item {
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    Checkbox(checked = consent.value, onCheckedChange = { consent.value = it })
                                    Text("Согласен на трансляцию моего положения", style = MaterialTheme.typography.bodyMedium)
                                }
                            }
                            item {
                                JoinByCodeRowItem(
                                    onJoinByCode = { code, name -> viewModel.join(code, consent.value, name) },
                                    inviteCodeInput = inviteCodeInput,
                                    displayNameInput = displayNameInput,
                                    label = { Text("Код приглашения") },
                                    buttonContent = { Text(if (state.joining) "Вступление..." else "Вступить") },
                                )
                            }
                            item { JoinButtonItem(state, viewModel::requestJoin, displayNameInput) }
                        }
                        if (open) {
                            // A second tap while the join before the game runs does nothing.
                            item { StartGameButtonItem(if (state.joining) EmptyAction else viewModel::startGame) }
                        }
                        // Results and replay are offered to everyone once the event is finished.
                        if (event.state == "finished") {
                            item { ResultsButtonItem { onOpenResults(event.id) } }
                            item { ReplayButtonItem { onOpenReplay(event.id) } }
                        }
                        if (state.isAdmin) {
                            // Shorten and finish/cancel need an open event; delete is offered to
                            // admins in every event state.
                            if (open) {
                                item { ShortenButtonItem(state) { showShortenDialog = true } }
                                item { CancelButtonItem(state) { showCancelDialog.value = true } }
                            }
                            item { DeleteButtonItem(viewModel::deleteEvent) }
                            if (event.state == "finished") {
                                item {
                                    with(EventDetailRecalculateItem(state, EventDetailRecalculateAction(viewModel::recalculateResults))) {
                                        invoke()
                                    }
                                }
                            }
                        }
                        // The view model loads join requests only for session admins.
                        if (state.isAdminUser) {
                            item { with(EventDetailJoinRequestsHeader(state)) { invoke() } }
                            // The bar shows only while the first load has no rows; a reload with
                            // rows already present keeps them visible instead.
                            if (state.joinRequestsLoading && requests.isEmpty()) {
                                item { LinearProgressIndicator(modifier = Modifier.fillMaxWidth()) }
                            }
                            // Rows are keyed by request id, so approving or rejecting one moves no
                            // other row's state; nonNullKey only changes the key function's type.
                            items(
                                count = requests.size,
                                key = nonNullKey(ItemKeyFromList(anyItem(EventDetailRequestIdSelector), requests)),
                                contentType = ItemContentTypeFromList(anyItem(DefaultContentType), requests),
                            ) { requestContent(this, it) }
                        }
                        item { ParticipantsTitleItem(event)(this) }
                        // Participants are keyed by id in the sorted order built above.
                        items(
                            count = participants.size,
                            key = nonNullKey(ItemKeyFromList(anyItem(ParticipantIdKey), participants)),
                            contentType = ItemContentTypeFromList(anyItem(DefaultContentType), participants),
                        ) { participantContent(this, it) }
                    }

                    // All three buttons close the dialog before calling the view model, so a slow
                    // server call never leaves it open; an outside tap or back press closes it
                    // with no action.
                    if (showCancelDialog.value) {
                        val dismiss = DismissCancelDialogAction(showCancelDialog)
                        AlertDialog(
                            onDismissRequest = dismiss,
                            title = { Text("Завершить событие?") },
                            text = { Text("«Завершить» — закончить игру сейчас. «Отменить игру» — отменить событие.") },
                            confirmButton = {
                                TextButton(onClick = {
                                    dismiss()
                                    viewModel.finishEvent()
                                }) { Text("Завершить") }
                            },
                            dismissButton = {
                                Row {
                                    TextButton(onClick = dismiss) { Text("Назад") }
                                    TextButton(onClick = {
                                        dismiss()
                                        viewModel.cancelEvent()
                                    }) { Text("Отменить игру") }
                                }
                            },
                        )
                    }
                    // The suggested end is recomputed only when the event value changes; applying
                    // closes the dialog before the view model call.
                    if (showShortenDialog) {
                        ShortenEndDialog(
                            initial = remember(event) { localEnd(event) },
                            onDismiss = { showShortenDialog = false },
                            onApply = {
                                showShortenDialog = false
                                viewModel.shortenEnd(it)
                            },
                        )
                    }
                }
            }
        }
    }
}

/** The event's end in local time: endsAt, else start + preparation + game; now if neither parses. */
private fun localEnd(event: EventDto): LocalDateTime =
    runCatching {
        // endsAt wins when present; otherwise start plus both durations, for example 30 and 90
        // minutes add 7200 seconds. Any parse failure in either path falls to the current local
        // time below.
        val end = event.endsAt?.let(Instant::parse)
            ?: Instant.parse(event.startAt).plusSeconds((event.prepMinutes + event.gameMinutes) * 60L)
        // Converted with the device's zone, as the schedule block shows times.
        LocalDateTime.ofInstant(end, ZoneId.systemDefault())
    }.getOrElse { LocalDateTime.now() }

/** The key fragments type keys as Any?; LazyColumn takes Any. The keys are ids, never null. */
@Suppress("UNCHECKED_CAST")
private fun nonNullKey(key: (Int) -> Any?): (Int) -> Any = key as (Int) -> Any

/** The list fragments take item functions over Any?; the lists hold only the selector's type. */
@Suppress("UNCHECKED_CAST")
private fun <T> anyItem(f: (T) -> Any?): (Any?) -> Any? = f as (Any?) -> Any?
