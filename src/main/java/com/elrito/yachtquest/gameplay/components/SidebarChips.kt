package com.elrito.yachtquest.gameplay.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.elrito.yachtquest.common.ui.FormatScore
import com.elrito.yachtquest.data.network.dto.TacticalStatus
import com.elrito.yachtquest.data.network.dto.TickPlayerDto
import com.elrito.yachtquest.gameplay.SpeedCalculator
import com.elrito.yachtquest.gameplay.VisualState
import kotlinx.coroutines.Job
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch

/**
 * Sidebar chips and panels for the game screen.
 *
 * Chips colour-shift via [VisualState]:
 * - `PenaltyActive` → error container (red tint)
 * - `LostTerritory` → dimmed
 * - otherwise → primary tint
 */
/**
 * Player's score chip.
 */
@Composable
fun ScoreChip(
    score: Long,
    visualState: VisualState,
    modifier: Modifier = Modifier,
) {
    val (containerColor, contentColor) = when (visualState) {
        VisualState.PenaltyActive ->
            MaterialTheme.colorScheme.errorContainer to MaterialTheme.colorScheme.onErrorContainer

        // Every state not listed, such as ProximityAlert, falls through to the primary tint.
        VisualState.LostTerritory ->
            MaterialTheme.colorScheme.surfaceVariant to MaterialTheme.colorScheme.onSurfaceVariant

        else ->
            MaterialTheme.colorScheme.primaryContainer to MaterialTheme.colorScheme.onPrimaryContainer
    }

    val formatted = FormatScore.compact(score)
    Surface(
        modifier = modifier
            .fillMaxWidth()
            .semantics { contentDescription = "Очки: $formatted" },
        shape = RoundedCornerShape(8.dp),
        color = containerColor,
        contentColor = contentColor,
    ) {
        Column(modifier = Modifier.padding(6.dp)) {
            Text(text = "Очки", style = MaterialTheme.typography.labelSmall)
            Text(
                text = formatted,
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold,
            )
        }
    }
}

/**
 * Countdown chip — shows [remainingSec] as a formatted countdown.
 * Negative values are shown as zero.
 */
@Composable
fun CountdownChip(
    remainingSec: Long,
    label: String = "Осталось",
    modifier: Modifier = Modifier,
) {
    // Clamped before formatting so the visible text and the spoken description both read 00:00 for
    // overdue times.
    val safeRemaining = if (remainingSec < 0L) 0L else remainingSec
    val formatted = formatCountdown(safeRemaining)
    Surface(
        modifier = modifier
            .fillMaxWidth()
            .semantics { contentDescription = "$label $formatted" },
        shape = RoundedCornerShape(8.dp),
        color = MaterialTheme.colorScheme.surface,
    ) {
        Column(modifier = Modifier.padding(6.dp)) {
            Text(text = label, style = MaterialTheme.typography.labelSmall)
            Text(
                text = formatted,
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold,
                color = MaterialTheme.colorScheme.primary,
            )
        }
    }
}

// ── Proximity warning banner ──────────────────────────────────────────────────

/**
 * Seconds an opponent may stay within the warning radius before points are
 * deducted. The banner's countdown against it is only a client-side estimate.
 */
internal const val PROXIMITY_PENALTY_AFTER_SEC = 10

/**
 * Full-width proximity warning banner.
 *
 * Pulses its background alpha using [rememberInfiniteTransition] to draw
 * attention, but ONLY while a warning is actually active — the animation is
 * not composed at all when idle.
 *
 * Two messages:
 * - [VisualState.ProximityAlert] — "Сближение": warning shown, points not yet
 *   at risk. Meanwhile the warning period counts down to the penalty start.
 * - [VisualState.PenaltyActive] — "Штраф!": points are now being deducted.
 *
 * Renders nothing when visualState is neither of the above.
 */
@Composable
fun ProximityWarningBanner(
    visualState: VisualState,
    thresholdM: Int = 50,
    penaltyAfterSec: Int = PROXIMITY_PENALTY_AFTER_SEC,
    modifier: Modifier = Modifier,
) {
    // State remembered inside this block is discarded when the exit animation finishes, so a later
    // alert starts a fresh countdown.
    AnimatedVisibility(
        visible = visualState == VisualState.ProximityAlert || visualState == VisualState.PenaltyActive,
        modifier = modifier,
        enter = fadeIn() + expandVertically(),
        exit = fadeOut() + shrinkVertically(),
    ) {
        // Local estimate of when the penalty will start. We record when the
        // warning phase began (ProximityAlert); the penalty begins once that
        // phase outlasts [penaltyAfterSec]. A coarse local 1Hz timer drives the
        // "through N s" countdown.
        var penaltyStartMs by remember { mutableStateOf<Long?>(null) }
        var nowMs by remember { mutableStateOf(System.currentTimeMillis()) }

        LaunchedEffect(visualState) {
            when (visualState) {
                VisualState.ProximityAlert ->
                    if (penaltyStartMs == null) penaltyStartMs = System.currentTimeMillis()
                VisualState.PenaltyActive -> Unit // keep timestamp; banner shows "active"
                else -> penaltyStartMs = null
            }
        }

        // Coarse 1 Hz refresh of "now" so the countdown decrements.
        LaunchedEffect(penaltyStartMs) {
            if (penaltyStartMs != null) {
                // Runs until penaltyStartMs changes, which restarts this effect, or until the
                // banner leaves composition. When penaltyStartMs is null, the effect ends at once.
                while (true) {
                    kotlinx.coroutines.delay(1_000L)
                    nowMs = System.currentTimeMillis()
                }
            }
        }

        // Example with penaltyAfterSec = 10: 4.9 s elapsed gives 4 whole seconds and "через 6 с";
        // 15 s gives -5, shown as 0. The clamp also caps the value at 10 if the wall clock steps
        // backwards and elapsedS turns negative.
        val remainingS: Long? = penaltyStartMs?.let { start ->
            val elapsedS = (nowMs - start) / 1_000L
            (penaltyAfterSec - elapsedS).coerceIn(0L, penaltyAfterSec.toLong())
        }

        // Alpha goes from 0.55 to 1.0 over 700 ms and back, a full pulse every 1.4 s.
        val infiniteTransition = rememberInfiniteTransition(label = "proximity-pulse")
        val alpha by infiniteTransition.animateFloat(
            initialValue = 0.55f,
            targetValue = 1.0f,
            animationSpec = infiniteRepeatable(
                animation = tween(durationMillis = 700, easing = LinearEasing),
                repeatMode = RepeatMode.Reverse,
            ),
            label = "alpha",
        )
        val isActive = visualState == VisualState.PenaltyActive
        val title = if (isActive) "Штраф!" else "Сближение"
        // PenaltyActive is checked first, so its text wins whatever the timer shows.
        val message = when {
            isActive ->
                "Вы получаете штрафные очки. Разойдитесь дальше $thresholdM м."
            remainingS == null ->
                "Соперник ближе $thresholdM м. Разойдитесь, иначе штраф."
            // A remainingS of 0 means the warning period has run out but the state has not yet
            // switched to PenaltyActive.
            remainingS > 0L ->
                "Соперник ближе $thresholdM м. Разойдитесь, иначе штраф через $remainingS с."
            else ->
                "Соперник ближе $thresholdM м. Штраф применяется…"
        }
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(8.dp),
            color = MaterialTheme.colorScheme.error.copy(alpha = alpha),
            contentColor = MaterialTheme.colorScheme.onError,
        ) {
            Column(modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp)) {
                Text(
                    text = "⚠ $title",
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold,
                )
                Text(
                    text = message,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
}

/**
 * Compact scoreboard list that lays out all players in a plain column
 * (no LazyColumn scroll). Sorted by score descending; current user gets a
 * highlighted background. Rows slide to their new slot when the order
 * changes, via [ReorderAnimatedRows].
 */

/**
 * Shared drop-in: lays out [keys.size] rows in a [Column] that animates row
 * positions whenever [keys] is reordered. On a re-sort, each row's
 * `translationY` starts at `(oldIndex - newIndex) * (rowHeight + spacing)`
 * and animates to 0, so the row "flies" between slots instead of snapping.
 *
 * The row height is taken from the first size reported by any row; all rows
 * are assumed to have the same height.
 */
@Composable
fun ReorderAnimatedRows(
    keys: List<String>,
    modifier: Modifier = Modifier,
    spacing: Dp = 0.dp,
    row: @Composable (index: Int) -> Unit,
) {
    // 0f means "not measured yet". Once a row reports a height, this is never updated again.
    var rowHeightPx by remember { mutableStateOf(0f) }
    // Per-key index memory + Animatable holder.
    val prevIndex = remember { mutableMapOf<String, Int>() }
    val anims = remember { mutableMapOf<String, Animatable<Float, AnimationVector1D>>() }
    val density = LocalDensity.current
    // Converted once per spacing or density, so the offset in the effect uses the same units as
    // rowHeightPx.
    val spacingPx = remember(spacing, density) { with(density) { spacing.toPx() } }

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(spacing),
    ) {
        keys.forEachIndexed { i, key ->
            // Key the row's group on its id so it follows the row when the
            // list is reordered.
            androidx.compose.runtime.key(key) {
                // The row's Animatable is remembered in its key group, so a recomposition keeps a
                // running slide; stored under its key, the effect below animates the one that the
                // graphicsLayer lambda reads.
                val anim = remember { Animatable(0f) }
                anims[key] = anim
                val rowModifier = Modifier
                    .fillMaxWidth()
                    .onSizeChanged {
                        // Record the row height once; rows are assumed uniform.
                        if (rowHeightPx == 0f) {
                            rowHeightPx = it.height.toFloat()
                        }
                    }
                    .graphicsLayer { translationY = anim.value }

                Box(modifier = rowModifier, contentAlignment = Alignment.TopStart) {
                    row(i)
                }
            }
        }
    }

    // On every `keys` change, animate rows that moved, then record the
    // current indices for the next reorder.
    LaunchedEffect(keys) {
        // Launch all row animations in parallel.
        val jobs = mutableListOf<Job>()
        keys.forEachIndexed { newIdx, key ->
            val oldIdx = prevIndex[key]
            // Rows with no recorded index (new keys) don't animate. Nothing animates before the
            // first row has reported its height, because rowHeightPx stays 0 until then.
            if (oldIdx != null && oldIdx != newIdx && rowHeightPx > 0f) {
                // Skips only this key; the other rows still get their jobs.
                val anim = anims[key] ?: return@forEachIndexed
                jobs += launch {
                    // Example: a row that moves from index 3 to index 1, with rows 40 px high and
                    // 5 px spacing, starts at (3 - 1) * 45 = 90 px, which is its old slot two rows
                    // lower, and slides up to 0. A row moving down gets a negative start and
                    // slides down.
                    anim.snapTo((oldIdx - newIdx) * (rowHeightPx + spacingPx))
                    anim.animateTo(targetValue = 0f, animationSpec = tween())
                }
            }
        }
        // Wait for all animations to settle before recording the final indices.
        jobs.joinAll()
        // A change to keys cancels this effect, so joinAll throws and this line is skipped. The
        // next run then compares against the indices from the last run that finished.
        keys.forEachIndexed { i, key -> prevIndex[key] = i }
    }
}

/**
 * Returns [players] sorted by score descending, ties broken alphabetically
 * by display-name (case-insensitive).
 */
fun sortPlayersByScoreDesc(players: List<TickPlayerDto>): List<TickPlayerDto> =
    players.sortedWith(
        compareByDescending<TickPlayerDto> { it.score }
            .thenBy { it.displayName.lowercase() },
    )

@Composable
fun PlayerScoreList(
    players: List<TickPlayerDto>,
    modifier: Modifier = Modifier,
) {
    // Returning here removes ReorderAnimatedRows from composition and drops its remembered
    // indices, so the first list after an empty one appears without animation.
    if (players.isEmpty()) {
        Text(
            text = "Игроки не подключились",
            modifier = modifier,
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        return
    }
    // sortedWith is stable, so players with the same score and the same lowercased name keep their
    // input order.
    val sorted = sortPlayersByScoreDesc(players)
    // Keys on participantId so changing display-name / color on a tick doesn't
    // force a reorder beat.
    ReorderAnimatedRows(
        keys = sorted.map { it.participantId },
        modifier = modifier,
        spacing = 2.dp,
    ) { i ->
        PlayerScoreRow(dto = sorted[i], position = i + 1)
    }
}

@Composable
private fun PlayerScoreRow(dto: TickPlayerDto, position: Int) {
    // A colour that fails to parse falls back to the theme primary instead of hiding the dot.
    val dotColor = parseHexColor(dto.color) ?: MaterialTheme.colorScheme.primary
    // Self: lighter accent so it stands out without dominating the panel.
    val rowBg = if (dto.isSelf) MaterialTheme.colorScheme.secondaryContainer else Color.Transparent
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(rowBg, RoundedCornerShape(4.dp))
            .padding(horizontal = 4.dp, vertical = 2.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // Position pill — narrow on purpose so it doesn't steal space from name.
        Text(
            text = position.toString(),
            modifier = Modifier.size(18.dp),
            style = MaterialTheme.typography.titleSmall,
            fontWeight = FontWeight.Bold,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
        )
        // Player's colour dot.
        Box(
            modifier = Modifier
                .size(14.dp)
                .clip(CircleShape)
                .background(dotColor),
        )
        // Team number prefix only when the player belongs to a team.
        val nameText = dto.team?.let { "К$it · ${dto.displayName}" } ?: dto.displayName
        // weight with fill = false lets the name take only the space left after the fixed-width
        // items, without pushing them to the row's end.
        Text(
            text = nameText,
            modifier = Modifier.weight(1f, fill = false),
            style = MaterialTheme.typography.bodyLarge,
            fontWeight = if (dto.isSelf) FontWeight.Bold else FontWeight.Normal,
        )
        if (dto.left) {
            Text(
                text = "вышел",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        // Simulator marker.
        if (dto.simulator) {
            Text(
                text = "⚓",
                style = MaterialTheme.typography.bodyLarge,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        // Tactical status chip.
        dto.tactical?.let { st ->
            val (label, color) = when (st) {
                TacticalStatus.HOMEBASE ->
                    "На базе" to Color(0xFF4CAF50)
                TacticalStatus.CAPTURE ->
                    "Захват" to Color(0xFFC7A250)
                TacticalStatus.PREPARATION ->
                    "Подготовка" to Color(0xFF9BA6B1)
                TacticalStatus.ATTACK ->
                    "Атака" to Color(0xFFC05B4D)
            }
            Surface(
                shape = RoundedCornerShape(4.dp),
                color = color.copy(alpha = 0.15f),
            ) {
                Text(
                    text = label,
                    modifier = Modifier.padding(horizontal = 4.dp, vertical = 1.dp),
                    style = MaterialTheme.typography.labelSmall,
                    color = color,
                    fontWeight = FontWeight.Bold,
                )
            }
        }
        // Speed in knots (m/s × 1.94384); "—" when no speed is known.
        val speedText = dto.speed?.let { "${SpeedCalculator.formatKnots(it * SpeedCalculator.MPS_TO_KNOTS)} уз" } ?: "—"
        // 5 m/s becomes 9.7192 kn before formatKnots. The dimmed colour goes with the "—"
        // placeholder.
        Text(
            text = speedText,
            style = MaterialTheme.typography.labelMedium,
            color = if (dto.speed != null) MaterialTheme.colorScheme.onSurface
            else MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Text(
            text = FormatScore.compact(dto.score),
            style = MaterialTheme.typography.titleSmall,
            fontWeight = FontWeight.Bold,
        )
    }
}

// ── Time formatting ──────────────────────────────────────────────────────────

/**
 * Format [totalSec] as `MM:SS` or `H:MM:SS`.
 * Negative values are clamped to 0.
 */
fun formatCountdown(totalSec: Long): String {
    val sec = if (totalSec < 0L) 0L else totalSec
    // Example: 3725 gives 1:02:05 and 125 gives 02:05. Hours are not zero-padded, and minutes
    // can't exceed 59 in the short form.
    val h = sec / 3600
    val m = (sec % 3600) / 60
    val s = sec % 60
    return if (h > 0) {
        "%d:%02d:%02d".format(h, m, s)
    } else {
        "%02d:%02d".format(m, s)
    }
}

/** Parse `#RRGGBB` or `#AARRGGBB` hex to Compose Color; null on failure. */
fun parseHexColor(hex: String): Color? {
    return try {
        val clean = hex.removePrefix("#")
        val value = when (clean.length) {
            // A 6-digit value gets an FF alpha, so it is opaque. For example, "#336699" becomes
            // 0xFF336699 in ARGB order.
            6 -> "FF$clean".toLong(16)
            8 -> clean.toLong(16)
            else -> return null
        }
        Color(value)
    } catch (_: Exception) {
        // Non-hex digits make toLong throw NumberFormatException, which ends up here.
        null
    }
}
