/*
 * Binds one event to a clone callback, so invoking the action always passes that fixed event to
 * onCloneEvent.
 */
package com.elrito.yachtquest.events.screens

import com.elrito.yachtquest.data.network.dto.EventDto

internal class CloneEventAction(
    private val onCloneEvent: (EventDto) -> Unit,
    private val event: EventDto,
) : () -> Unit {
    override fun invoke() {
        onCloneEvent(event)
    }
}
