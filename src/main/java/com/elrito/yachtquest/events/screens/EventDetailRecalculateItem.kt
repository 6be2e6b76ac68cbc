/*
 * Lazy-list item with a full-width recalculate button and an optional status message under it. The
 * button's colour, label, clickability and progress fill all come from state.recalculating and
 * state.recalcProgress, and a click reaches onRecalculate only while no recalculation is running.
 */
package com.elrito.yachtquest.events.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.elrito.yachtquest.events.EventDetailUiState

internal class EventDetailRecalculateItem(
    private val state: EventDetailUiState,
    private val onRecalculate: () -> Unit,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        Column(
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // Read once so the fill width and the percentage label use the same value.
            val progress = state.recalcProgress
            // Clicks are disabled while recalculating, so repeated taps do not call onRecalculate
            // again; the surfaceVariant background shows wherever the fill does not reach.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(40.dp)
                    .clip(MaterialTheme.shapes.large)
                    .background(
                        if (state.recalculating) MaterialTheme.colorScheme.surfaceVariant
                        else MaterialTheme.colorScheme.primary
                    )
                    .clickable(enabled = !state.recalculating, onClick = onRecalculate),
                contentAlignment = Alignment.Center,
            ) {
                // Полоса-заполнитель слева показывает прогресс пересчёта (0..1).
                if (state.recalculating && progress != null) {
                    // Width is coerced into 0..1, so a progress of 1.3 draws a full bar and -0.2
                    // draws none; it comes before the Text, so the label is drawn on top.
                    Box(
                        modifier = Modifier
                            .align(Alignment.CenterStart)
                            .fillMaxHeight()
                            .fillMaxWidth(progress.coerceIn(0f, 1f))
                            .background(MaterialTheme.colorScheme.primary),
                    )
                }
                Text(
                    when {
                        // The percentage is truncated, not rounded: 0.456 gives 45%. The label
                        // uses the raw value, so a progress of 1.3 reads 130% while the bar stays
                        // full.
                        state.recalculating && progress != null ->
                            "Пересчёт… ${(progress * 100).toInt()}%"
                        // A recalculation with no known progress shows this label with no
                        // percentage and no fill.
                        state.recalculating -> "Пересчёт…"
                        else -> "Пересчитать результат игры"
                    },
                    style = MaterialTheme.typography.labelLarge,
                    color = if (state.recalculating) MaterialTheme.colorScheme.onSurfaceVariant
                    else MaterialTheme.colorScheme.onPrimary,
                )
            }
            // Shown below the button whether or not a recalculation is running; a null message
            // shows nothing.
            state.recalculateMessage?.let { msg ->
                Text(
                    msg,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }
}
