/*
 * Binds an event id into a no-argument replay callback.
 */
package com.elrito.yachtquest.results

internal class ReplayAction(
    private val onReplay: (String) -> Unit,
    private val eventId: String
) : () -> Unit {
    override fun invoke() {
        onReplay(eventId)
    }
}
