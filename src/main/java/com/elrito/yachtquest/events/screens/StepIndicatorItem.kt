/*
 * Renders one chip of a step indicator inside a lazy list. The chip's step is looked up by index,
 * and its style comes from comparing the step's ordinal with the current step's ordinal. The
 * current step gets full primary, earlier steps get faded primary, and later steps get
 * surfaceVariant. Tapping a chip passes its step to the callback, and the class holds no state of
 * its own.
 */
package com.elrito.yachtquest.events.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.elrito.yachtquest.events.CreateEventStep

internal class StepIndicatorItem(
    private val items: List<CreateEventStep>,
    private val current: CreateEventStep,
    private val onStepClick: (CreateEventStep) -> Unit,
) {
    @Composable
    fun LazyItemScope.Item(index: Int) {
        // The index must be within the bounds of items, or this lookup throws.
        val step = items[index]
        // Done-ness follows the declaration order of the CreateEventStep enum, and the current
        // step itself counts as done.
        val isDone = step.ordinal <= current.ordinal
        val containerColor =
            when {
                // The current step also satisfies isDone, so it must be checked first to get the
                // unfaded color.
                step == current -> MaterialTheme.colorScheme.primary
                isDone -> MaterialTheme.colorScheme.primary.copy(alpha = 0.4f)
                else -> MaterialTheme.colorScheme.surfaceVariant
            }
        val shape = RoundedCornerShape(16.dp)
        val circleColor =
            if (isDone) {
                MaterialTheme.colorScheme.onPrimary
            } else {
                MaterialTheme.colorScheme.onSurfaceVariant
            }
        Row(
            modifier =
                Modifier
                    .clip(shape)
                    .clickable { onStepClick(step) }
                    .background(containerColor, shape)
                    .padding(horizontal = 12.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Surface(
                modifier = Modifier.size(22.dp),
                shape = CircleShape,
                color = circleColor,
            ) {
                StepCircleContent(step = step, containerColor = containerColor)
            }
            // The label color follows the same done rule as the circle color.
            Text(
                text = stepLabel(step),
                color =
                    if (isDone) {
                        MaterialTheme.colorScheme.onPrimary
                    } else {
                        MaterialTheme.colorScheme.onSurfaceVariant
                    },
                maxLines = 1,
                style = MaterialTheme.typography.labelMedium,
            )
        }
    }
}
