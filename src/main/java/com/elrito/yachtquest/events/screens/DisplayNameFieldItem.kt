/*
 * Shows a full-width, single-line field for a display name kept in caller-owned MutableState, so
 * the join buttons can read the same value.
 */
package com.elrito.yachtquest.events.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

@Composable
internal fun DisplayNameFieldItem(
    displayNameInput: MutableState<String>,
    label: @Composable () -> Unit,
    supportingText: @Composable () -> Unit,
) {
    // Longer input, including a paste, is cut off rather than rejected, so a 45-character paste
    // keeps its first 40 characters.
    OutlinedTextField(
        value = displayNameInput.value,
        // The display name is capped at 40 characters.
        onValueChange = { displayNameInput.value = it.take(40) },
        modifier = Modifier.fillMaxWidth(),
        label = label,
        supportingText = supportingText,
        singleLine = true,
        isError = false,
        readOnly = false,
    )
}
