/*
 * Renders one join request as a row with three parts: a text column that takes the leftover width,
 * an optional small spinner, and then either approve and reject buttons or the request's status
 * text. Only resolvedAt decides whether the buttons appear. The caller owns the busy flag and both
 * callbacks, and busy only disables the buttons and shows the spinner.
 */
package com.elrito.yachtquest.events.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.elrito.yachtquest.data.network.dto.JoinRequestDto

/**
 * One join request: the requester's name (or e-mail) with approve and reject buttons while the
 * request is unresolved. [busy] shows progress and blocks both buttons.
 */
@Composable
internal fun JoinRequestRow(
    request: JoinRequestDto,
    busy: Boolean,
    onApprove: () -> Unit,
    onReject: () -> Unit,
) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(modifier = Modifier.weight(1f)) {
            // The label falls back in order: a non-blank display name, then the e-mail, then the
            // user id. For example, a displayName of "  " with a null userEmail shows userId.
            Text(
                request.displayName?.takeIf { it.isNotBlank() } ?: request.userEmail ?: request.userId,
                style = MaterialTheme.typography.bodyLarge,
            )
            // The e-mail gets its own second line only when a real name fills the first line, so
            // the same e-mail is never shown twice.
            if (!request.displayName.isNullOrBlank() && request.userEmail != null) {
                Text(request.userEmail, style = MaterialTheme.typography.bodySmall)
            }
        }
        // The spinner is drawn even for a resolved request if busy is true.
        if (busy) CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
        // Once resolvedAt is set, the row shows only the status string, so it can no longer send
        // approve or reject.
        if (request.resolvedAt == null) {
            TextButton(onClick = onApprove, enabled = !busy) { Text("Принять") }
            TextButton(
                onClick = onReject,
                enabled = !busy,
                colors = ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colorScheme.error),
            ) { Text("Отклонить") }
        } else {
            Text(request.status, style = MaterialTheme.typography.labelMedium)
        }
    }
}
