/*
 * Shows the shared value's hour and minute as 24-hour row text, which changes when the time-picked
 * action writes that state.
 */
package com.elrito.yachtquest.events.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import java.time.LocalDateTime

internal class ShortenEndDialogTimeText(
    private val valueState: MutableState<LocalDateTime>,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        // Zero-padded, so 7:05 shows as 07:05.
        Text("%02d:%02d".format(valueState.value.hour, valueState.value.minute))
    }
}
