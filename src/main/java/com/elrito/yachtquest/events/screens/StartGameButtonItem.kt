/*
 * Filled button forwarding clicks to onStartGame; it takes no state, so nothing here disables it
 * and repeated taps each invoke the callback.
 */
package com.elrito.yachtquest.events.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * Full-width button that starts the game.
 */
@Composable
internal fun StartGameButtonItem(onStartGame: () -> Unit) {
    Button(
        onClick = onStartGame,
        modifier = Modifier.fillMaxWidth(),
    ) {
        Text("Начать игру")
    }
}
