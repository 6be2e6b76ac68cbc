/*
 * Forwards clicks to onShortenEnd and, unlike the cancel and delete buttons, keeps the default
 * content colour instead of the error colour.
 */
package com.elrito.yachtquest.events.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.elrito.yachtquest.events.EventDetailUiState

/**
 * Full-width outlined button, disabled while the event is being cancelled.
 */
@Composable
internal fun ShortenButtonItem(state: EventDetailUiState, onShortenEnd: () -> Unit) {
    OutlinedButton(
        onClick = onShortenEnd,
        modifier = Modifier.fillMaxWidth(),
        enabled = !state.cancelling,
    ) {
        Text("Сократить событие")
    }
}
