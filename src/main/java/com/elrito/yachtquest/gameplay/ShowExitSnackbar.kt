/*
 * Suspends while the given snackbar host shows a fixed message that the exit is finishing,
 * returning once it is dismissed.
 */
package com.elrito.yachtquest.gameplay

import androidx.compose.material3.SnackbarHostState

internal suspend fun showExitSnackbar(snackbarHostState: SnackbarHostState) {
    snackbarHostState.showSnackbar("Завершаем выход из игры…")
}
