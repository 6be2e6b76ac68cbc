/*
 * Shows a replay of a finished event, driven by the state that ReplayViewModel emits. ReplayScreen
 * collects that state and shows a spinner, an error text, the replay content or a waiting text.
 * ReplayContent lays out the map, the playback controls and the results table for portrait or
 * landscape, and both layouts get the same state and callbacks. User input goes back to the view
 * model only through seekTo, togglePlay and setSpeed, so the view model owns position, playback
 * and speed while this code redraws from each new state. Slider drags pass through snapToMark
 * before seeking, and the slider track draws one colored tick per mark.
 */
package com.elrito.yachtquest.replay

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.elrito.yachtquest.common.ui.FormatScore
import com.elrito.yachtquest.common.ui.ResponsiveLayout
import com.elrito.yachtquest.data.network.dto.EventDto
import com.elrito.yachtquest.gameplay.components.GameMapView
import com.elrito.yachtquest.gameplay.components.ReorderAnimatedRows
import kotlin.math.abs

/**
 * Экран реплея завершённого события: карта на текущий tick, управление воспроизведением
 * и таблица результатов.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ReplayScreen(
    onBack: () -> Unit,
    viewModel: ReplayViewModel = hiltViewModel(),
) {
    // collectAsState recomposes the screen each time the view model emits a new state, and s
    // always holds the latest value.
    val s by viewModel.state.collectAsState()
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(s.event?.name ?: "Реплей") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
                    }
                },
            )
        },
    ) { padding ->
        Box(Modifier.fillMaxSize().padding(padding)) {
            // Copying s.event into a local val lets the event != null branch pass it on as a
            // non-null EventDto.
            val event = s.event
            when {
                // The spinner shows only while nothing has been loaded yet, so a later reload
                // keeps the current content on screen.
                s.loading && event == null -> CircularProgressIndicator(Modifier.align(Alignment.Center))
                // An error replaces the content only when no event exists; when an event is
                // present, the error is shown under the controls.
                event == null && s.errorMessage != null -> Text(
                    s.errorMessage!!,
                    modifier = Modifier.align(Alignment.Center).padding(24.dp),
                    color = MaterialTheme.colorScheme.error,
                )
                event != null -> ReplayContent(
                    state = s,
                    event = event,
                    onSeek = viewModel::seekTo,
                    onTogglePlay = viewModel::togglePlay,
                    onSpeedChange = viewModel::setSpeed,
                )
                else -> Text("Ожидание данных события…", modifier = Modifier.align(Alignment.Center))
            }
        }
    }
}

/**
 * Both layouts give the map event.gameZone, the current tick and the replay track, so the map
 * redraws each time the view model moves the tick.
 */
@Composable
private fun ReplayContent(
    state: ReplayUiState,
    event: EventDto,
    onSeek: (Float) -> Unit,
    onTogglePlay: () -> Unit,
    onSpeedChange: (ReplaySpeed) -> Unit,
) {
    ResponsiveLayout(
        // Телефон: карта сверху, под ней управление и таблица результатов.
        portrait = {
            Column(Modifier.fillMaxSize()) {
                // After the controls take their own height, the map (weight 1) and the table
                // (weight 0.55) split the rest about 65 : 35. clipToBounds keeps map drawing from
                // spilling over the controls.
                Box(Modifier.weight(1f).fillMaxWidth().clipToBounds()) {
                    GameMapView(
                        gameZone = event.gameZone,
                        tick = state.tick,
                        localGpsTrack = state.replayTrack,
                        modifier = Modifier.fillMaxSize(),
                    )
                }
                ReplayControls(
                    state = state,
                    onSeek = onSeek,
                    onTogglePlay = onTogglePlay,
                    onSpeedChange = onSpeedChange,
                    modifier = Modifier.fillMaxWidth().padding(12.dp),
                )
                ReplayResultsTable(
                    results = state.results,
                    modifier = Modifier.weight(0.55f).fillMaxWidth().padding(12.dp),
                )
            }
        },
        // Планшет — лэндшафт: карта слева на всю высоту; правая колонка — controls сверху и таблица
        // результатов под ними.
        landscape = {
            Row(Modifier.fillMaxSize()) {
                // The map has weight 1 and the right column 0.5, so the map gets two thirds of the
                // width and the full height.
                Box(Modifier.weight(1f).fillMaxHeight().clipToBounds()) {
                    GameMapView(
                        gameZone = event.gameZone,
                        tick = state.tick,
                        localGpsTrack = state.replayTrack,
                        modifier = Modifier.fillMaxSize(),
                    )
                }
                Column(Modifier.weight(0.5f).fillMaxHeight().padding(12.dp)) {
                    ReplayControls(
                        state = state,
                        onSeek = onSeek,
                        onTogglePlay = onTogglePlay,
                        onSpeedChange = onSpeedChange,
                        modifier = Modifier.fillMaxWidth(),
                    )
                    // Weight 1 lets the table fill whatever height the controls leave in the right
                    // column.
                    ReplayResultsTable(
                        results = state.results,
                        modifier = Modifier.weight(1f).fillMaxWidth(),
                    )
                }
            }
        },
    )
}

/**
 * Seekbar с разметкой маркеров + перемотка, Play/Pause и выбор скорости.
 * Общий для телефонной и планшетной раскладки.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ReplayControls(
    state: ReplayUiState,
    onSeek: (Float) -> Unit,
    onTogglePlay: () -> Unit,
    onSpeedChange: (ReplaySpeed) -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(modifier, verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // positionSec and durationSec are in seconds. The range floors the duration at 1, so a
        // zero or negative duration still gives the slider a non-empty range.
        Slider(
            value = state.positionSec,
            onValueChange = { onSeek(snapToMark(it, state.marks, state.durationSec)) },
            modifier = Modifier.fillMaxWidth().height(24.dp),
            valueRange = 0f..state.durationSec.coerceAtLeast(1L).toFloat(),
            // Штатный трек слайдера с цветными тиками маркеров поверх.
            track = { sliderState ->
                Box(Modifier.fillMaxWidth().height(16.dp), contentAlignment = Alignment.CenterStart) {
                    SliderDefaults.Track(
                        sliderState = sliderState,
                    )
                    Canvas(Modifier.fillMaxSize()) {
                        for (m in state.marks) {
                            // Each mark's x is proportional to its time, so a mark at 150 s in a
                            // 600 s replay sits a quarter of the way along the track. Each line is
                            // inset 1 px at the top and bottom.
                            val x = (m.sec / state.durationSec) * size.width
                            drawLine(
                                markColor(m.reason),
                                Offset(x, 1f),
                                Offset(x, size.height - 1f),
                                strokeWidth = 2f,
                            )
                        }
                    }
                }
            },
        )

        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The position is cut down to whole seconds for display.
            Text(
                "${formatMmSs(state.positionSec.toLong())} / ${formatMmSs(state.durationSec)}",
                style = MaterialTheme.typography.bodySmall,
            )
            Spacer(Modifier.weight(1f))
            // Skips back 15 s and stops at 0. This seek does not pass through snapToMark.
            OutlinedButton(
                onClick = { onSeek((state.positionSec - 15).coerceAtLeast(0f)) },
                modifier = Modifier.height(20.dp),
                contentPadding = PaddingValues(horizontal = 8.dp, vertical = 0.dp),
                content = skipBackLabel,
            )
            Button(
                onClick = onTogglePlay,
                modifier = Modifier.height(20.dp),
                contentPadding = PaddingValues(horizontal = 12.dp, vertical = 0.dp),
            ) {
                // The label names the action a tap will take: it reads pause while playing and
                // Play otherwise.
                Text(if (state.playing) "Пауза" else "Play", style = MaterialTheme.typography.bodySmall)
            }
            // Skips forward 15 s and stops at the duration. Like skip back, it does not snap to
            // marks.
            OutlinedButton(
                onClick = { onSeek((state.positionSec + 15).coerceAtMost(state.durationSec.toFloat())) },
                modifier = Modifier.height(20.dp),
                contentPadding = PaddingValues(horizontal = 8.dp, vertical = 0.dp),
                content = skipForwardLabel,
            )
        }

        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            Text("Скорость:", style = MaterialTheme.typography.labelMedium)
            // One button per ReplaySpeed entry, in declaration order. The current speed gets a
            // filled tonal button and every other speed an outlined one.
            for (speed in ReplaySpeed.entries) {
                // Keying remember on the callback and the speed keeps the same lambda across
                // recompositions, so the buttons get a stable onClick.
                val onClick = remember(onSpeedChange, speed) { { onSpeedChange(speed) } }
                val modifier = Modifier.height(20.dp)
                val padding = PaddingValues(horizontal = 10.dp, vertical = 0.dp)
                if (speed == state.speed) {
                    FilledTonalButton(
                        onClick = onClick,
                        modifier = modifier,
                        contentPadding = padding,
                        content = { Text(speed.label(), style = MaterialTheme.typography.bodySmall) },
                    )
                } else {
                    OutlinedButton(
                        onClick = onClick,
                        modifier = modifier,
                        contentPadding = padding,
                    ) { Text(speed.label(), style = MaterialTheme.typography.bodySmall) }
                }
            }
        }

        // Errors that arrive after an event is loaded show here, below the speed row, and leave
        // the replay usable.
        state.errorMessage?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }
    }
}

/**
 * Lists the results in the order the state gives them, with the place number, a color dot, the
 * name, a simulator badge and the total.
 */
@Composable
private fun ReplayResultsTable(results: List<ReplayResultEntry>, modifier: Modifier = Modifier) {
    Column(modifier, verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("Результаты", style = MaterialTheme.typography.titleMedium)
        HorizontalDivider()
        // An empty list shows a placeholder and skips the animated rows.
        if (results.isEmpty()) {
            Text("Нет данных", style = MaterialTheme.typography.bodyMedium)
        } else {
            // Keying rows by participantId lets ReorderAnimatedRows follow each participant when
            // the order changes. The index i is the row's position in the current order, so the
            // rank shown is i + 1.
            ReorderAnimatedRows(
                keys = results.map { it.participantId },
                spacing = 8.dp,
            ) { i ->
                val r = results[i]
                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text("${i + 1}.", Modifier.width(24.dp), style = MaterialTheme.typography.bodyMedium)
                    // A missing or unparsable color falls back to the theme's primary color.
                    val color = parseHexColor(r.color)
                    Box(
                        Modifier.size(14.dp).clip(CircleShape).background(color ?: MaterialTheme.colorScheme.primary),
                    )
                    Text(
                        r.displayName,
                        Modifier.weight(1f),
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    // Only simulator entries get the anchor badge.
                    if (r.simulator) {
                        Text(
                            "⚓",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                    }
                    // The total goes through FormatScore.compact.
                    Text(
                        FormatScore.compact(r.total),
                        fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.bodyLarge,
                    )
                }
            }
        }
    }
}

private fun formatMmSs(totalSec: Long): String {
    // Negative input clamps to 0. Minutes do not wrap into hours, so 3725 s shows as "62:05".
    val s = totalSec.coerceAtLeast(0)
    return "%02d:%02d".format(s / 60, s % 60)
}

/**
 * Цвет маркера разметки по reason; для неизвестного или отсутствующего reason — нейтральный цвет.
 */
internal fun markColor(reason: String?): Color = when (reason) {
    "newline" -> Color(0xFF587175)
    "line_removed" -> Color(0xFF8A94A8)
    "proximity" -> Color(0xFFDFC48B)
    "capture" -> Color(0xFFC7A250)
    else -> Color(0xFF9BA6B1)
}

/**
 * Снэп к ближайшему маркеру любого типа в пределах 1% длительности; иначе значение остаётся прежним.
 */
fun snapToMark(value: Float, marks: List<ReplayMark>, durationSec: Long): Float {
    // With no marks or a non-positive duration, the value comes back unchanged.
    if (marks.isEmpty() || durationSec <= 0) return value
    // The snap threshold is 1% of the duration, for example 6 s for a 600 s replay.
    val thr = durationSec * 0.01f
    // minByOrNull keeps the first mark on a tie. The list is not empty here, so the elvis branch
    // only satisfies the type.
    val nearest = marks.minByOrNull { abs(it.sec - value) } ?: return value
    // The check is inclusive, so a value exactly at the threshold distance still snaps.
    return if (abs(nearest.sec - value) <= thr) nearest.sec else value
}

/** "#RRGGBB" / "#AARRGGBB" → Compose Color; при ошибке парсинга — null (вызывающий подставит primary). */
private fun parseHexColor(hex: String?): Color? {
    // Null or empty input gives null and skips parsing.
    if (hex.isNullOrEmpty()) return null
    // After the "#" is removed, the length decides the format. Any length other than 6 or 8 gives
    // null.
    return try {
        val clean = hex.removePrefix("#")
        when (clean.length) {
            // Six hex digits get an opaque FF alpha in front, so "#1A2B3C" becomes 0xFF1A2B3C.
            6 -> Color("FF$clean".toLong(16))
            // Eight hex digits are read as given, with alpha first.
            8 -> Color(clean.toLong(16))
            else -> null
        }
    } catch (e: Exception) {
        // Non-hex characters make toLong throw, and the exception becomes null, so the caller uses
        // the fallback color.
        null
    }
}
