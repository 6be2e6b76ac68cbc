/*
 * Draws the live game of an event from the view model's state flow and turns state flags into
 * navigation, dialogs and snackbars. GameMapScreen collects the state and wires view-model methods
 * into GameMapContent. LaunchedEffects keyed on single flags (leavingGame, leftGame,
 * navigateToLogin, announcement, errorMessage) react to those flags, and some of them then clear
 * the flag through the view model. GameMapContent chooses between a spinner, an error with retry,
 * and the map pane with the sidebar laid out for portrait or landscape. GameMapPane stacks the
 * map, the camera buttons and a phase or countdown overlay. GameSidebar and ConnectionStatus show
 * connection, score, timer, warnings and controls.
 */
package com.elrito.yachtquest.gameplay

import android.app.Activity
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SmallFloatingActionButton
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.hilt.navigation.compose.hiltViewModel
import com.elrito.yachtquest.R
import com.elrito.yachtquest.common.ui.ResponsiveLayout
import com.elrito.yachtquest.data.network.dto.GameZoneDto
import com.elrito.yachtquest.gameplay.components.AnnounceOverlay
import com.elrito.yachtquest.gameplay.components.CountdownChip
import com.elrito.yachtquest.gameplay.components.CountdownOverlay
import com.elrito.yachtquest.gameplay.components.GameMapView
import com.elrito.yachtquest.gameplay.components.PROXIMITY_PENALTY_AFTER_SEC
import com.elrito.yachtquest.gameplay.components.PlayerScoreList
import com.elrito.yachtquest.gameplay.components.ProximityWarningBanner
import com.elrito.yachtquest.gameplay.components.ScoreChip
import com.elrito.yachtquest.gameplay.components.SimulatorControls
import com.elrito.yachtquest.gameplay.components.isSimulatorStopEnabled
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.delay

/** Seconds the results screen counts down before it signs out, when opened at the end of a game. */
internal const val RESULTS_AUTO_LOGOUT_SEC = 30

/** How long a phase announcement ("СТАРТ!", "КОНЕЦ ИГРЫ") stays over the map. */
private const val ANNOUNCEMENT_VISIBLE_MS = 3_000L

/**
 * The live game of one event (route [com.elrito.yachtquest.common.navigation.Routes.GameMap]; the
 * view model reads "eventId" from the route).
 *
 * @param onBack system back while the game goes on; the relay keeps the session alive.
 * @param onLeave after the player has left the game (confirmed in the leave dialog).
 * @param onShowResults the game is over: open the results of the event; a non-null
 *   `autoLogoutSec` makes the results screen sign out after that many seconds.
 * @param onLoggedOut the session ended (forced logout from the socket, or the stored session was
 *   refused); the reason is the server's, or "session_expired".
 */
@Composable
fun GameMapScreen(
    onBack: () -> Unit,
    onLeave: () -> Unit,
    onShowResults: (eventId: String, autoLogoutSec: Int?) -> Unit,
    onLoggedOut: (reason: String?) -> Unit,
    viewModel: GameMapViewModel = hiltViewModel(),
) {
    // Every read below uses this snapshot, and each new state value recomposes the screen.
    val state by viewModel.state.collectAsState()
    val snackbarHostState = remember { SnackbarHostState() }
    // This flag lives only in the composition (remember, not the view model), so a recreated
    // composition starts with the dialog closed.
    val showLeaveDialog = remember { mutableStateOf(false) }

    // Fullscreen hides the system bars; leaving fullscreen or the screen shows them again.
    val view = LocalView.current
    // Keyed on fullscreen, so each flip disposes the previous effect before the new one runs. The
    // bars are hidden only while fullscreen is true.
    DisposableEffect(state.fullscreen) {
        // If the view's context is not an Activity, as? yields null and nothing is hidden.
        val window = (view.context as? Activity)?.window
        if (state.fullscreen && window != null) {
            WindowCompat.getInsetsController(window, view).hide(WindowInsetsCompat.Type.systemBars())
        }
        // As the last expression, this object is the effect's dispose result. It runs when
        // fullscreen changes or the screen leaves composition.
        GameMapScreenInsetsRestore(view)
    }

    BackHandler {
        // BackHandler consumes back in every branch, so Swallow really does nothing while leaving
        // is in progress instead of letting the system handle it.
        when (gameMapBackAction(state)) {
            BackAction.GoBack -> onBack()
            BackAction.Finish -> onLeave()
            BackAction.Swallow -> Unit
        }
    }

    LaunchedEffect(state.leavingGame) {
        // Keyed on leavingGame, so the exit snackbar is requested once each time the flag turns
        // true.
        if (state.leavingGame) showExitSnackbar(snackbarHostState)
    }
    LaunchedEffect(state.leftGame) {
        // A LaunchedEffect also runs on first composition, so a screen composed with leftGame
        // already true leaves at once.
        if (state.leftGame) onLeave()
    }
    LaunchedEffect(state.navigateToLogin) {
        if (state.navigateToLogin) {
            // The reason is copied into a local before acknowledgeNavigation, so onLoggedOut gets
            // the value read when the effect started, whatever that call changes in state.
            val reason = state.forceLogoutReason
            viewModel.acknowledgeNavigation()
            onLoggedOut(reason)
        }
    }
    LaunchedEffect(state.announcement) {
        if (state.announcement != null) {
            // Each new announcement restarts this effect and cancels the previous delay, so the
            // newest announcement gets the full 3 seconds before clearAnnouncement. A null
            // announcement does nothing.
            delay(ANNOUNCEMENT_VISIBLE_MS)
            viewModel.clearAnnouncement()
        }
    }
    // Without an event the error stands in the content with its retry button instead.
    LaunchedEffect(state.errorMessage) {
        val message = state.errorMessage
        if (message != null && state.event != null) {
            // showSnackbar suspends until the snackbar is gone, so clearError runs only
            // afterwards. If errorMessage changes meanwhile, the effect restarts and clearError
            // for the old message is skipped.
            snackbarHostState.showSnackbar(message)
            viewModel.clearError()
        }
    }

    // The Scaffold padding goes to the content, so the map and sidebar are laid out inside the
    // area the Scaffold leaves free.
    Scaffold(snackbarHost = { SnackbarHost(snackbarHostState) }) { padding ->
        GameMapContent(
            state = state,
            onRetry = viewModel::refresh,
            onZoomIn = viewModel::zoomIn,
            onZoomOut = viewModel::zoomOut,
            onToggleFullscreen = viewModel::toggleFullscreen,
            modifier = Modifier.padding(padding),
            onMapTap = viewModel::onMapTap,
            onSpeedChange = viewModel::setSimulatorSpeed,
            onStopSimulator = viewModel::stopSimulatorYacht,
            onCenterOnGps = viewModel::centerOnGps,
            onToggleFollowMode = viewModel::toggleFollowMode,
            onLeave = { showLeaveDialog.value = true },
        )
    }

    if (showLeaveDialog.value) {
        // One close action serves both the outside dismiss and the "Остаться" button. Confirming
        // hands the view model and the flag to GameMapScreenLeaveAction.
        val close = GameMapScreenCloseLeaveDialogAction(showLeaveDialog)
        AlertDialog(
            onDismissRequest = close,
            title = { Text("Выйти из игры?") },
            text = { Text("Передача позиции остановится, и ваша яхта покинет игру.") },
            confirmButton = {
                TextButton(onClick = GameMapScreenLeaveAction(viewModel, showLeaveDialog)) { Text("Выйти") }
            },
            dismissButton = { TextButton(onClick = close) { Text("Остаться") } },
        )
    }

    // The finished game can only be left towards its results.
    if (state.eventFinished && !state.navigateToLogin) {
        // The id is captured here for the results callback below.
        val eventId = state.eventId
        // The dialog has no dismiss button. Its only button opens the results, and its dismiss
        // request goes to KeepFinishedDialogOpen rather than closing it through a flag.
        AlertDialog(
            onDismissRequest = KeepFinishedDialogOpen,
            title = { Text("Игра завершена") },
            text = { Text("Посмотрите итоги игры.") },
            confirmButton = {
                TextButton(
                    onClick = GameMapScreenResultsAction(viewModel) {
                        // Passes RESULTS_AUTO_LOGOUT_SEC (30) as the non-null autoLogoutSec, so
                        // the results screen counts down to sign-out.
                        onShowResults(eventId, RESULTS_AUTO_LOGOUT_SEC)
                    },
                ) { Text("Результаты") }
            },
        )
    }
}

/** System back on the game map: ignored while leaving, done once left, else plain back. */
internal fun gameMapBackAction(state: GameMapUiState): BackAction = when {
    // leavingGame is checked first, so when both flags are true back is swallowed rather than
    // finishing.
    state.leavingGame -> BackAction.Swallow
    state.leftGame -> BackAction.Finish
    else -> BackAction.GoBack
}

/** The map with its buttons and overlays, and the sidebar beside it (hidden in fullscreen). */
@Composable
internal fun GameMapContent(
    state: GameMapUiState,
    onRetry: () -> Unit,
    onZoomIn: () -> Unit,
    onZoomOut: () -> Unit,
    onToggleFullscreen: () -> Unit,
    modifier: Modifier = Modifier,
    onMapTap: (Double, Double) -> Unit = NoOpMapTap,
    onSpeedChange: (Int) -> Unit = NoOpSpeedChange,
    onStopSimulator: () -> Unit = NoOpStopSimulator,
    onCenterOnGps: () -> Unit = NoOpCenterOnGps,
    onToggleFollowMode: () -> Unit = NoOpToggleFollowMode,
    onLeave: () -> Unit = NoOpLeave,
) {
    val event = state.event
    Box(modifier.fillMaxSize()) {
        when {
            // The spinner shows only while there is no event yet. Once an event is loaded, later
            // loading states keep the map on screen.
            event == null && state.loading -> CircularProgressIndicator(Modifier.align(Alignment.Center))
            // With no event and no loading, this shows the error message or a waiting text, and
            // retry calls the view model's refresh.
            event == null -> Column(
                modifier = Modifier.align(Alignment.Center).padding(24.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                Text(
                    text = state.errorMessage ?: "Ожидание данных события…",
                    color = MaterialTheme.colorScheme.error,
                )
                OutlinedButton(onClick = onRetry) { Text("Повторить") }
            }
            else -> {
                // Map and sidebar are composable lambdas that take a Modifier, so the same content
                // can be placed in the fullscreen, portrait and landscape layouts at different
                // sizes. event is a local val, so it is smart-cast to non-null in this branch.
                val map = @Composable { paneModifier: Modifier ->
                    GameMapPane(
                        state = state,
                        gameZone = event.gameZone,
                        onMapTap = onMapTap,
                        onZoomIn = onZoomIn,
                        onZoomOut = onZoomOut,
                        onCenterOnGps = onCenterOnGps,
                        onToggleFullscreen = onToggleFullscreen,
                        modifier = paneModifier,
                    )
                }
                val sidebar = @Composable { sidebarModifier: Modifier ->
                    GameSidebar(
                        state = state,
                        modifier = sidebarModifier,
                        onSpeedChange = onSpeedChange,
                        onStopSimulator = onStopSimulator,
                        onCenterOnGps = onCenterOnGps,
                        onToggleFollowMode = onToggleFollowMode,
                        onLeave = onLeave,
                    )
                }
                if (state.fullscreen) {
                    // In fullscreen the sidebar is not composed at all, so its remembered scroll
                    // position starts over when the sidebar comes back.
                    map(Modifier.fillMaxSize())
                } else {
                    ResponsiveLayout(
                        // Телефон: карта сверху, панель игры под ней.
                        portrait = {
                            Column(Modifier.fillMaxSize()) {
                                // The weighted map gets the height left after the sidebar, which
                                // is capped at 320dp. For example, 800dp of content height leaves
                                // the map at least 480dp.
                                map(Modifier.weight(1f).fillMaxWidth())
                                sidebar(Modifier.fillMaxWidth().heightIn(max = 320.dp))
                            }
                        },
                        // Планшет: карта слева, панель игры справа на всю высоту.
                        landscape = {
                            Row(Modifier.fillMaxSize()) {
                                map(Modifier.weight(1f).fillMaxHeight())
                                // In landscape the sidebar has a fixed 300dp width and the map
                                // takes the rest of the row.
                                sidebar(Modifier.width(300.dp).fillMaxHeight())
                            }
                        },
                    )
                }
            }
        }
    }
}

@Composable
private fun GameMapPane(
    state: GameMapUiState,
    gameZone: GameZoneDto,
    onMapTap: (Double, Double) -> Unit,
    onZoomIn: () -> Unit,
    onZoomOut: () -> Unit,
    onCenterOnGps: () -> Unit,
    onToggleFullscreen: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // clipToBounds keeps the map's drawing inside the pane, so it cannot spill over the sidebar
    // next to it.
    Box(modifier.clipToBounds()) {
        GameMapView(
            gameZone = gameZone,
            tick = state.tick,
            localGpsTrack = state.localGpsTrack,
            currentGpsPosition = state.currentGpsPosition,
            currentGpsHeading = state.currentGpsHeading,
            localTrackAlpha = state.localTrackAlpha,
            selfColor = state.selfColor,
            centerOnGpsTrigger = state.centerOnGpsTrigger,
            zoomInTrigger = state.zoomInTrigger,
            zoomOutTrigger = state.zoomOutTrigger,
            // Only a simulator participant sets waypoints by tapping; otherwise no tap overlay.
            onMapTap = onMapTap.takeIf { state.simulatorMode == true },
            simulatorWaypoint = state.simulatorWaypoint,
            modifier = Modifier.fillMaxSize(),
        )
        // The buttons come after the map in the Box, so they are drawn over its top-end corner.
        Column(
            modifier = Modifier.align(Alignment.TopEnd).padding(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            SmallFloatingActionButton(onClick = onZoomIn) {
                Icon(Icons.Default.Add, contentDescription = "Приблизить")
            }
            // This button shows a text minus instead of an icon, so its accessibility label is set
            // through semantics.
            SmallFloatingActionButton(
                onClick = onZoomOut,
                modifier = Modifier.semantics { contentDescription = "Отдалить" },
            ) {
                Text("−", style = MaterialTheme.typography.titleLarge)
            }
            SmallFloatingActionButton(onClick = onCenterOnGps) {
                Icon(painterResource(R.drawable.ic_my_location), contentDescription = "Моё местоположение")
            }
            // One callback toggles both ways. The icon and description show what the next tap will
            // do.
            SmallFloatingActionButton(onClick = onToggleFullscreen) {
                Icon(
                    if (state.fullscreen) Icons.AutoMirrored.Filled.KeyboardArrowLeft else Icons.AutoMirrored.Filled.KeyboardArrowRight,
                    contentDescription = if (state.fullscreen) "Показать панель" else "Во весь экран",
                )
            }
        }
        val announcement = state.announcement
        // An announcement takes priority over the countdown. The countdown appears only for
        // remainingSec in 1..COUNTDOWN_WINDOW_SEC inclusive, so 0 or less shows no overlay.
        if (announcement != null) {
            AnnounceOverlay(announcement, Modifier.align(Alignment.Center))
        } else if (state.remainingSec in 1..CountdownSoundDetector.COUNTDOWN_WINDOW_SEC) {
            CountdownOverlay(state.remainingSec, Modifier.align(Alignment.Center))
        }
    }
}

/** Connection, score, timer, proximity warning, simulator controls, camera buttons and players. */
@Composable
internal fun GameSidebar(
    state: GameMapUiState,
    modifier: Modifier = Modifier,
    onSpeedChange: (Int) -> Unit = NoOpSidebarSpeedChange,
    onStopSimulator: () -> Unit = NoOpSidebarStopSimulator,
    onCenterOnGps: () -> Unit = NoOpSidebarCenterOnGps,
    onToggleFollowMode: () -> Unit = NoOpSidebarToggleFollowMode,
    onLeave: () -> Unit = NoOpSidebarLeave,
) {
    // Modifier order matters here. The background comes before the scroll and covers the whole
    // sidebar, and the padding comes after it and scrolls with the content.
    Column(
        modifier = modifier
            .background(MaterialTheme.colorScheme.surface)
            .verticalScroll(rememberScrollState())
            .padding(8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        ConnectionStatus(state)
        // Until the player's own entry exists, the score shows 0.
        ScoreChip(score = state.selfPlayer?.score ?: 0L, visualState = state.visualState)
        CountdownChip(remainingSec = state.remainingSec, label = state.timerLabel)
        // Without an event, the banner falls back to a 50 m threshold and the component's default
        // penalty delay.
        ProximityWarningBanner(
            visualState = state.visualState,
            thresholdM = state.event?.proximityDistanceM ?: 50,
            penaltyAfterSec = state.event?.proximityPenaltySec ?: PROXIMITY_PENALTY_AFTER_SEC,
        )
        // Only a simulatorMode of exactly true shows the simulator controls and the tap hint.
        if (state.simulatorMode == true) {
            SimulatorControls(
                speedKnots = state.simulatorSpeedKnots,
                onSpeedChange = onSpeedChange,
                onStop = onStopSimulator,
                stopEnabled = isSimulatorStopEnabled(state.simulatorWaypoint),
            )
            Text(
                text = "Коснитесь карты, чтобы задать точку маршрута",
                style = MaterialTheme.typography.bodySmall,
            )
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // While following, the camera already stays on the own position.
            OutlinedButton(onClick = onCenterOnGps, enabled = !state.followMode) { Text("Центр") }
            OutlinedButton(onClick = onToggleFollowMode) {
                // The label names the action the tap will take, not the current mode.
                Text(if (state.followMode) "Не следовать" else "Следовать")
            }
        }
        // Before the first tick arrives, the player list is empty.
        PlayerScoreList(players = state.tick?.players.orEmpty())
        // The button is disabled while leaving and after leaving, so the leave dialog cannot be
        // opened again for a game already left.
        Button(
            onClick = onLeave,
            enabled = !state.leavingGame && !state.leftGame,
            colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error),
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text("Выйти из игры")
        }
    }
}

@Composable
private fun ConnectionStatus(state: GameMapUiState) {
    // The value is copied into a local val so the lostSince branch can use it as a non-null Long.
    val lostSince = state.socketLostSince
    val (text, color) = when {
        // Being connected wins over any lost time. The ping is appended only when known, so pingMs
        // 42 gives "● На связи · 42 мс".
        state.socketConnected ->
            ("● На связи" + (state.pingMs?.let { " · $it мс" } ?: "")) to MaterialTheme.colorScheme.primary
        // lostSince is read as epoch milliseconds and formatted as HH:mm:ss in the device's
        // default time zone.
        lostSince != null ->
            "● Нет связи с ${SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(Date(lostSince))}" to
                MaterialTheme.colorScheme.error
        else -> "● Подключение…" to MaterialTheme.colorScheme.onSurfaceVariant
    }
    Text(text = text, color = color, style = MaterialTheme.typography.labelMedium)
}
