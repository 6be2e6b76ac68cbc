/*
 * Returns an event's id, which serves as that event's key in the lazy list.
 */
package com.elrito.yachtquest.events.screens

import com.elrito.yachtquest.data.network.dto.EventDto

internal object EventIdKey : (EventDto) -> Any {
    override fun invoke(event: EventDto): Any = event.id
}
