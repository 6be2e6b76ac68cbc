package com.elrito.yachtquest.events.screens

import androidx.compose.runtime.MutableState

internal class ShortenEndDialogShowDateAction(
    private val showDateState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Only opens the date picker; the picked and hide actions close it.
        showDateState.value = true
    }
}
