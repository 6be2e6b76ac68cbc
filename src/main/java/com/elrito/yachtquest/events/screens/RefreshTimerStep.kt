/*
 * Result of a refresh timer decision: wait delayMs and then refresh, or stop.
 */
package com.elrito.yachtquest.events.screens

sealed interface RefreshTimerStep {
    data class WaitThenRefresh(val delayMs: Long) : RefreshTimerStep
    object Stop : RefreshTimerStep
}
