/*
 * Callable that closes the leave dialog by clearing its shared state, then asks the view model to
 * leave the game.
 */
package com.elrito.yachtquest.gameplay

import androidx.compose.runtime.MutableState

internal class GameMapScreenLeaveAction(
    private val viewModel: GameMapViewModel,
    private val showLeaveDialogState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showLeaveDialogState.value = false
        viewModel.leaveGame()
    }
}
