package com.elrito.yachtquest.results

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.elrito.yachtquest.common.ui.FormatScore
import com.elrito.yachtquest.data.network.dto.EventResultRowDto
import kotlinx.coroutines.delay

/** Test tag for the ranked results table. */
const val TAG_RANKED_TABLE = "results_ranked_table"

/** Test tag for the replay button. */
const val TAG_REPLAY_BUTTON = "results_replay_button"

/** Test tag for the auto-logout banner. Present only when [ResultsScreen] is called with a non-null [autoLogoutSec]. */
const val TAG_AUTO_LOGOUT_BANNER = "auto_logout_banner"

/** Test tag for the linear progress indicator inside the auto-logout banner. */
const val TAG_AUTO_LOGOUT_PROGRESS = "auto_logout_progress"

/**
 * Results screen with an optional auto-logout countdown.
 *
 * Displays all participants' results. Columns:
 * `#` (rank) | colour swatch | name | area m² | % zone | % max |
 * +gain | −loss | total.
 *
 * Replay button navigates to the [onReplay] callback with [eventId].
 *
 * States:
 *  - [ResultsUiState.loading]: spinner.
 *  - [ResultsUiState.notReady]: the error message, or "Результаты ещё не готовы", with a retry button.
 *  - error without rows: centred error message with retry button.
 *  - otherwise: ranked table + Replay button.
 *
 * @param eventId   Event UUID.
 * @param onClose   Called when the user presses close (the button is hidden during auto-logout).
 * @param onReplay  Called with [eventId] when the Replay button is pressed.
 * @param autoLogoutSec  Optional countdown for the auto-logout flow.
 *   When null (the default), no auto-logout banner is shown and the normal flow is
 *   used. When non-null, a [TAG_AUTO_LOGOUT_BANNER] banner with a live countdown is
 *   displayed above the content; when the counter hits zero, `logoutLocal()` is called,
 *   then [onAutoLogout], then `apiLogout()`.
 * @param onAutoLogout  Called when the countdown reaches zero, after `logoutLocal` and
 *   before `apiLogout`. Defaults to a no-op.
 * @param viewModel     Hilt-injected [ResultsViewModel].
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ResultsScreen(
    eventId: String,
    onClose: () -> Unit,
    onReplay: (String) -> Unit,
    autoLogoutSec: Int? = null,
    onAutoLogout: () -> Unit = NoOpAction,
    viewModel: ResultsViewModel = hiltViewModel(),
) {
    val state by viewModel.state.collectAsState()

    // Auto-logout countdown: only active when autoLogoutSec is non-null.
    val autoLogoutRemaining = remember(autoLogoutSec) {
        // Keyed on autoLogoutSec, so a changed value resets the counter. When the value is null
        // the 0 is never counted down, because no effect is launched.
        mutableIntStateOf(autoLogoutSec ?: 0)
    }
    if (autoLogoutSec != null) {
        // The effect is keyed on autoLogoutSec, so a new value restarts it. If the screen leaves
        // composition first, the coroutine is cancelled and no logout step runs. A value of zero
        // or below skips the loop and logs out at once.
        LaunchedEffect(autoLogoutSec) {
            while (autoLogoutRemaining.intValue > 0) {
                // The delay comes before each decrement, so the full value stays on screen for the
                // first second. For example, 30 reaches zero and triggers logout after about 30
                // seconds.
                delay(1_000L)
                autoLogoutRemaining.intValue--
            }
            // Counter reached zero — wipe session and navigate to login.
            viewModel.authRepository.logoutLocal()
            // The local session is already cleared when this callback runs. The server is told
            // only afterwards.
            onAutoLogout()
            viewModel.authRepository.apiLogout() // then notify the server
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Rezultāti") },
                // No close control while the auto-logout countdown runs.
                navigationIcon = { CloseButtonSlot(autoLogoutSec, onClose)() },
            )
        },
    ) { padding ->
        Column(modifier = Modifier.fillMaxSize().padding(padding)) {
            // Auto-logout countdown banner (only when autoLogoutSec is non-null).
            AutoLogoutBanner(
                autoLogoutSec = autoLogoutSec,
                remainingSec = autoLogoutRemaining.intValue,
            )
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
                // Branch order matters. Loading wins over everything, then notReady. An error is
                // shown on its own only when there are no rows, so an error with rows still shows
                // the table.
                when {
                    state.loading -> CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))

                    state.notReady -> {
                        Column(
                            modifier = Modifier.align(Alignment.Center).padding(24.dp),
                            horizontalAlignment = Alignment.CenterHorizontally,
                            verticalArrangement = Arrangement.spacedBy(12.dp),
                        ) {
                            // notReady prefers the error message when one is set and falls back to
                            // the fixed text otherwise.
                            Text(
                                text = state.errorMessage ?: "Результаты ещё не готовы",
                                style = MaterialTheme.typography.bodyLarge,
                                textAlign = TextAlign.Center,
                            )
                            OutlinedButton(onClick = {
                                retryLoading(viewModel)
                            }) { Text("Atjaunot") }
                        }
                    }

                    // `!!` is needed because `state` is a delegated property and the null check
                    // above does not smart-cast it.
                    state.errorMessage != null && state.rows.isEmpty() -> {
                        Column(
                            modifier = Modifier.align(Alignment.Center).padding(24.dp),
                            horizontalAlignment = Alignment.CenterHorizontally,
                            verticalArrangement = Arrangement.spacedBy(12.dp),
                        ) {
                            Text(
                                text = state.errorMessage!!,
                                style = MaterialTheme.typography.bodyLarge,
                                color = MaterialTheme.colorScheme.error,
                                textAlign = TextAlign.Center,
                            )
                            OutlinedButton(onClick = { retryAfterError(viewModel) }) { Text("Mēģināt vēlreiz") }
                        }
                    }

                    else -> ResultsContent(rows = state.rows, onReplay = ReplayAction(onReplay, eventId))
                }
            }
        }
    }
}

// ---------------------------------------------------------------------------
// Auto-logout countdown banner
// ---------------------------------------------------------------------------

/**
 * Renders the auto-logout countdown banner:
 *   "Автоматический выход через N сек" + a linear progress bar.
 *
 * Returns immediately (no-op) when [autoLogoutSec] is null, keeping the
 * normal path unchanged.
 *
 * The progress bar represents remaining/total: starts full, empties at zero.
 */
@Composable
private fun AutoLogoutBanner(
    autoLogoutSec: Int?,
    remainingSec: Int,
) {
    // With no countdown, nothing is emitted and the banner takes no space.
    if (autoLogoutSec == null) return

    // Remaining over total, e.g. 12 of 30 seconds gives 0.4. A total of zero or below yields an
    // empty bar instead of dividing by zero.
    val progress = if (autoLogoutSec > 0) remainingSec.toFloat() / autoLogoutSec.toFloat() else 0f

    Column(
        modifier =
            Modifier
                .fillMaxWidth()
                .background(MaterialTheme.colorScheme.tertiaryContainer)
                .padding(horizontal = 16.dp, vertical = 8.dp)
                .testTag(TAG_AUTO_LOGOUT_BANNER),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Text(
            text = "Автоматический выход через $remainingSec сек",
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onTertiaryContainer,
        )
        LinearProgressIndicator(
            progress = { progress },
            modifier = Modifier.fillMaxWidth().testTag(TAG_AUTO_LOGOUT_PROGRESS),
        )
    }
}

@Composable
private fun ResultsContent(
    rows: List<EventResultRowDto>,
    onReplay: () -> Unit,
) {
    Column(
        modifier =
            Modifier
                .fillMaxSize()
                .padding(horizontal = 16.dp, vertical = 12.dp),
    ) {
        TableHeader()
        HorizontalDivider()

        LazyColumn(
            modifier =
                Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .testTag(TAG_RANKED_TABLE),
        ) {
            // LazyColumn keys must be unique. Rows with a duplicate playerId make the list throw.
            val rowItem = ResultRowItem(rows)
            items(
                count = rows.size,
                key = ItemKeyAt(PlayerIdSelector, rows),
                contentType = ContentTypeAt(NullContentType, rows),
                itemContent = { index -> rowItem(this, index) },
            )
        }

        Row(
            modifier = Modifier.fillMaxWidth().padding(top = 12.dp),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top,
        ) {
            Button(
                onClick = onReplay,
                modifier = Modifier.testTag(TAG_REPLAY_BUTTON),
            ) {
                Text("Spēlēt atkārtoti")
            }
        }
    }
}

@Composable
private fun TableHeader() {
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // These widths and weights must match the cells in ResultRow, or the header drifts out of
        // line with the body columns. The two fixed-width columns come first, and the rest share
        // what remains in proportion 1.6 : 1 : 0.9 : 0.9 : 0.8 : 0.8 : 1.
        HeaderCell("#", width = 28.dp)
        HeaderCell("Цвет", width = 36.dp)
        HeaderCell("Имя", weight = 1.6f)
        HeaderCell("м²", weight = 1f, align = TextAlign.End)
        HeaderCell("% зон.", weight = 0.9f, align = TextAlign.End)
        HeaderCell("% макс", weight = 0.9f, align = TextAlign.End)
        HeaderCell("+", weight = 0.8f, align = TextAlign.End)
        HeaderCell("−", weight = 0.8f, align = TextAlign.End)
        HeaderCell("Итог", weight = 1f, align = TextAlign.End)
    }
}

@Composable
internal fun ResultRow(dto: EventResultRowDto) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 10.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Rank is shown with a trailing period, e.g. rank 3 as "3.".
        BodyCell("${dto.rank}.", width = 28.dp, bold = true)
        Box(modifier = Modifier.width(36.dp), contentAlignment = Alignment.CenterStart) {
            // A colour that does not parse gives null, and the swatch falls back to the theme
            // primary.
            val swatchColor = parseHexColor(dto.color)
            Box(
                modifier =
                    Modifier
                        .size(16.dp)
                        .clip(CircleShape)
                        .background(swatchColor ?: MaterialTheme.colorScheme.primary),
            )
        }
        BodyCell(dto.displayName, weight = 1.6f)
        BodyCell(formatArea(dto.areaFinalM2), weight = 1f, align = TextAlign.End)
        BodyCell(formatPct(dto.pctZone), weight = 0.9f, align = TextAlign.End)
        BodyCell(formatPct(dto.pctMax), weight = 0.9f, align = TextAlign.End)
        BodyCell(FormatScore.compact(dto.scoreGained), weight = 0.8f, align = TextAlign.End)
        BodyCell(FormatScore.compact(dto.scoreLost), weight = 0.8f, align = TextAlign.End)
        // The total is the only score column set in bold, matching the bold rank.
        BodyCell(FormatScore.compact(dto.scoreTotal), weight = 1f, align = TextAlign.End, bold = true)
    }
}

// ---------------------------------------------------------------------------
// Cell helpers — RowScope extension so `Modifier.weight()` resolves correctly.
// ---------------------------------------------------------------------------

@Composable
private fun RowScope.HeaderCell(
    text: String,
    width: androidx.compose.ui.unit.Dp? = null,
    weight: Float? = null,
    align: TextAlign = TextAlign.Start,
) {
    val base =
        when {
            // A width takes precedence over a weight when both are passed. With neither, the cell
            // sizes to its text.
            width != null -> Modifier.width(width)
            weight != null -> Modifier.weight(weight)
            else -> Modifier
        }
    Text(
        text = text,
        fontWeight = FontWeight.SemiBold,
        style = MaterialTheme.typography.labelMedium,
        textAlign = align,
        modifier = base,
    )
}

@Composable
private fun RowScope.BodyCell(
    text: String,
    width: androidx.compose.ui.unit.Dp? = null,
    weight: Float? = null,
    align: TextAlign = TextAlign.Start,
    bold: Boolean = false,
) {
    val base =
        when {
            // Same precedence as in HeaderCell, so header and body cells given the same arguments
            // size the same way.
            width != null -> Modifier.width(width)
            weight != null -> Modifier.weight(weight)
            else -> Modifier
        }
    Text(
        text = text,
        style = MaterialTheme.typography.bodyMedium,
        fontWeight = if (bold) FontWeight.SemiBold else FontWeight.Normal,
        textAlign = align,
        modifier = base,
    )
}

// ---------------------------------------------------------------------------
// Formatting helpers
// ---------------------------------------------------------------------------

private fun formatArea(m2: Double): String =
    if (m2 >= 10_000) {
        "%.1fk".format(m2 / 1000.0)
    } else {
        "%.0f".format(m2)
    }

/**
 * One decimal plus a literal percent sign, e.g. 45.67 becomes "45.7%". String.format uses the
 * default locale, so the decimal separator may be a comma.
 */
private fun formatPct(pct: Double): String = "%.1f%%".format(pct)

/** Parses a hex colour string (`#RRGGBB` or `#AARRGGBB`) to a Compose [Color]. */
private fun parseHexColor(hex: String): Color? =
    try {
        val clean = hex.removePrefix("#")
        when (clean.length) {
            // Six digits get an opaque "FF" alpha in front, e.g. "#336699" becomes 0xFF336699.
            // Eight digits are read as AARRGGBB.
            6 -> Color(("FF$clean").toLong(radix = 16))
            8 -> Color(clean.toLong(radix = 16))
            else -> null
        }
    } catch (e: Exception) {
        // Any non-hex input ends here as null, the same as a wrong length.
        null
    }
