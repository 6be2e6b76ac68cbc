/*
 * Full-width outlined delete button in the theme's error colour, forwarding clicks to
 * onDeleteEvent.
 */
package com.elrito.yachtquest.events.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
internal fun DeleteButtonItem(onDeleteEvent: () -> Unit) {
    // No enabled flag is passed, so unlike the cancel button it stays clickable even while
    // cancelling.
    OutlinedButton(
        onClick = onDeleteEvent,
        modifier = Modifier.fillMaxWidth(),
        colors = ButtonDefaults.outlinedButtonColors(
            contentColor = MaterialTheme.colorScheme.error,
        ),
    ) {
        Text("Удалить событие")
    }
}
