/*
 * Full-width filled button that hands clicks to onResults; with no enabled flag it stays clickable
 * whatever state the screen is in.
 */
package com.elrito.yachtquest.events.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
internal fun ResultsButtonItem(onResults: () -> Unit) {
    Button(
        onClick = onResults,
        modifier = Modifier.fillMaxWidth(),
    ) {
        Text("Результаты")
    }
}
