/*
 * Full-width outlined cancel button in the theme's error colour; its label comes from
 * CancelButtonLabelItem.
 */
package com.elrito.yachtquest.events.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.elrito.yachtquest.events.EventDetailUiState

@Composable
internal fun CancelButtonItem(state: EventDetailUiState, onCancelEvent: () -> Unit) {
    OutlinedButton(
        onClick = onCancelEvent,
        modifier = Modifier.fillMaxWidth(),
        enabled = !state.cancelling,
        colors = ButtonDefaults.outlinedButtonColors(
            contentColor = MaterialTheme.colorScheme.error,
        ),
    ) {
        CancelButtonLabelItem(state)
    }
}
