/*
 * Renders the full-width join-request button, which passes the current display name to onJoinClick
 * and picks its label from the request state in EventDetailUiState.
 */
package com.elrito.yachtquest.events.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

import com.elrito.yachtquest.events.EventDetailUiState

@Composable
internal fun JoinButtonItem(
    state: EventDetailUiState,
    onJoinClick: (String) -> Unit,
    displayNameInput: MutableState<String>,
) {
    Button(
        onClick = { onJoinClick(displayNameInput.value) },
        modifier = Modifier.fillMaxWidth(),
        enabled = !state.joinRequestLoading,
    ) {
        Text(
            when {
                // The sent flag is checked first, so its label wins when both flags are true; only
                // loading disables the button, so it stays clickable once a request is sent.
                state.joinRequestSent -> "Запрос отправлен"
                state.joinRequestLoading -> "Отправка..."
                else -> "Запрос на участие"
            },
        )
    }
}
