package com.elrito.yachtquest.events.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.elrito.yachtquest.R

/**
 * The manager's block: shows the event's invite code and copies it to the clipboard.
 */
@Composable
internal fun AdminBlock(eventId: String, inviteCode: String) {
    val clipboard = LocalClipboardManager.current
    // Keyed on the event, so the "copied" note does not carry over to another event.
    var copied by remember(eventId) { mutableStateOf(false) }
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = MaterialTheme.shapes.medium,
        color = MaterialTheme.colorScheme.secondaryContainer,
    ) {
        Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                Text("Код приглашения", style = MaterialTheme.typography.labelMedium)
                Text(inviteCode, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                if (copied) Text("Скопировано", style = MaterialTheme.typography.bodySmall)
            }
            IconButton(onClick = {
                clipboard.setText(AnnotatedString(inviteCode))
                copied = true
            }) {
                Icon(
                    painterResource(R.drawable.ic_content_copy),
                    contentDescription = "Копировать код",
                    tint = MaterialTheme.colorScheme.primary,
                )
            }
        }
    }
}
