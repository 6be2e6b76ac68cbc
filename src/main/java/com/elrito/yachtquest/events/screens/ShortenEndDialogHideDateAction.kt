/*
 * Closes the date picker by clearing the shared flag and leaves the chosen value untouched.
 */
package com.elrito.yachtquest.events.screens

import androidx.compose.runtime.MutableState

internal class ShortenEndDialogHideDateAction(
    private val showDateState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showDateState.value = false
    }
}
