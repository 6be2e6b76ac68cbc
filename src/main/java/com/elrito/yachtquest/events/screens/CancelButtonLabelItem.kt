/*
 * Chooses the cancel button's text from state.cancelling: a progress label while true, the action
 * label otherwise.
 */
package com.elrito.yachtquest.events.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.elrito.yachtquest.events.EventDetailUiState

@Composable
internal fun CancelButtonLabelItem(state: EventDetailUiState) {
    Text(if (state.cancelling) "Завершение..." else "Завершить событие")
}
