/*
 * Renders the simulator's speed control as one row: a labelled slider fills the width beside a
 * stop button. The caller owns the speed value and receives each change as a whole number of
 * knots. A helper derives the button's enabled state from whether a waypoint is set.
 */
package com.elrito.yachtquest.gameplay.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt

/**
 * Simulator speed slider ([speedKnots], [onSpeedChange]) and stop button ([onStop],
 * [stopEnabled]).
 */
@Composable
fun SimulatorControls(
    speedKnots: Int,
    onSpeedChange: (Int) -> Unit,
    onStop: () -> Unit,
    stopEnabled: Boolean,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // The weight gives the label and slider all the width the stop button doesn't take.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = "Скорость: $speedKnots уз",
                style = MaterialTheme.typography.labelMedium,
            )
            // With range 0 to 20 and 19 steps, the slider snaps to 21 whole-knot positions;
            // roundToInt still turns any fractional value into a whole one, e.g. 7.6 is reported
            // as 8.
            Slider(
                value = speedKnots.toFloat(),
                onValueChange = { onSpeedChange(it.roundToInt()) },
                valueRange = 0f..20f,
                steps = 19,
            )
        }
        OutlinedButton(
            onClick = onStop,
            enabled = stopEnabled,
            content = stopButtonLabel,
        )
    }
}

/**
 * Whether "Стоп" has anything to cancel — [waypoint] being `null` means no simulated motion is
 * active.
 */
fun isSimulatorStopEnabled(waypoint: List<Double>?): Boolean = waypoint != null
