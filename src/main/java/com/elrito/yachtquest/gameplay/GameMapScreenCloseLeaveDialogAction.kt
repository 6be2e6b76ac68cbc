/*
 * Callable that dismisses the leave-game dialog by setting its shared Compose state flag to false.
 */
package com.elrito.yachtquest.gameplay

import androidx.compose.runtime.MutableState

internal class GameMapScreenCloseLeaveDialogAction(
    private val showLeaveDialogState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showLeaveDialogState.value = false
    }
}
