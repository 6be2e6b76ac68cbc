/*
 * Shows a short "event deleted" snackbar; the call suspends until the snackbar is dismissed or
 * times out.
 */
package com.elrito.yachtquest.events.screens

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState

suspend fun showEventDeletedSnackbar(snackbarHostState: SnackbarHostState) {
    snackbarHostState.showSnackbar(
        message = "Событие удалено",
        duration = SnackbarDuration.Short
    )
}
