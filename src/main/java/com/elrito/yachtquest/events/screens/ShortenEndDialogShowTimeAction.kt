package com.elrito.yachtquest.events.screens

import androidx.compose.runtime.MutableState

internal class ShortenEndDialogShowTimeAction(
    private val showTimeState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Only opens the time picker; the time-picked action closes it.
        showTimeState.value = true
    }
}
