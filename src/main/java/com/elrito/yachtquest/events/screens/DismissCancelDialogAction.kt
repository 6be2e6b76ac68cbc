/*
 * Reusable callback that hides the cancel dialog by setting its shared state to false.
 */
package com.elrito.yachtquest.events.screens

import androidx.compose.runtime.MutableState

class DismissCancelDialogAction(
    private val showCancelDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showCancelDialog.value = false
    }
}
