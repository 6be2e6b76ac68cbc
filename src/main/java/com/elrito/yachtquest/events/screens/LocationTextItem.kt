/*
 * Shows a location line with a fixed prefix before the given text, in bodyMedium style.
 */
package com.elrito.yachtquest.events.screens

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun LocationTextItem(text: String) {
    Text("Место: $text", style = MaterialTheme.typography.bodyMedium)
}
