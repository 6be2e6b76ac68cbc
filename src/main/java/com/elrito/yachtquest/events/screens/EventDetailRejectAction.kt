/*
 * Binds a reject callback to one join request, so invoking it passes that request's id.
 */
package com.elrito.yachtquest.events.screens

import com.elrito.yachtquest.data.network.dto.JoinRequestDto

internal class EventDetailRejectAction(
    private val onRejectRequest: (String) -> Unit,
    private val req: JoinRequestDto,
) : () -> Unit {
    override fun invoke() {
        onRejectRequest(req.id)
    }
}
