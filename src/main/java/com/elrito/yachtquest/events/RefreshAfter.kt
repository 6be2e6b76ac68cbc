/*
 * Waits out a refresh step's delay, then reloads the event detail view model.
 */
package com.elrito.yachtquest.events

import com.elrito.yachtquest.events.screens.RefreshTimerStep

import kotlinx.coroutines.delay

internal suspend fun EventDetailViewModel.refreshAfter(step: RefreshTimerStep) {
    // Only a WaitThenRefresh step is accepted; any other step makes this cast throw
    // ClassCastException.
    val delayMs = (step as RefreshTimerStep.WaitThenRefresh).delayMs
    delay(delayMs)
    refresh()
}
