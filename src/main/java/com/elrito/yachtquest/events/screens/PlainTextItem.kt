/*
 * Shows the given text unchanged in bodyMedium style, with no prefix or formatting.
 */
package com.elrito.yachtquest.events.screens

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun PlainTextItem(text: String) {
    Text(text, style = MaterialTheme.typography.bodyMedium)
}
