/*
 * Places an invite-code field beside a join button; a click passes the normalized code and the
 * display name, read from separate caller-owned states, to onJoinByCode.
 */
package com.elrito.yachtquest.events.screens

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun JoinByCodeRowItem(
    onJoinByCode: (code: String, displayName: String) -> Unit,
    inviteCodeInput: MutableState<String>,
    displayNameInput: MutableState<String>,
    label: @Composable () -> Unit,
    buttonContent: @Composable RowScope.() -> Unit,
) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The code is stored exactly as typed and normalized only on click, so " ab12 " is sent as
        // "AB12" while the field still shows the spaces; weight(1f) lets the field take the width
        // left after the spacer and button.
        OutlinedTextField(
            value = inviteCodeInput.value,
            onValueChange = { inviteCodeInput.value = it },
            modifier = Modifier.weight(1f),
            label = label,
            singleLine = true,
            isError = false,
            readOnly = false,
        )
        Spacer(Modifier.width(8.dp))
        // Invite codes are sent trimmed and in upper case.
        Button(onClick = { onJoinByCode(inviteCodeInput.value.trim().uppercase(), displayNameInput.value) }, content = buttonContent)
    }
}
