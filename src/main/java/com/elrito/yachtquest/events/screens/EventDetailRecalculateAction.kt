/*
 * Adapts the recalculate callback into a no-argument function object that only forwards the call.
 */
package com.elrito.yachtquest.events.screens

internal class EventDetailRecalculateAction(
    private val onRecalculate: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        onRecalculate()
    }
}
