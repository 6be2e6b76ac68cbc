/*
 * Lazy-list item that draws the admin block for one event. It passes the event's id and invite
 * code, both taken from the event given at construction.
 */
package com.elrito.yachtquest.events.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.elrito.yachtquest.data.network.dto.EventDto

class EventDetailAdminItem(private val event: EventDto) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        AdminBlock(eventId = event.id, inviteCode = event.inviteCode)
    }
}
