/*
 * Wraps an approve callback and one join request into a no-argument function that passes the
 * request's id.
 */
package com.elrito.yachtquest.events.screens

import com.elrito.yachtquest.data.network.dto.JoinRequestDto

internal class EventDetailApproveAction(
    private val onApproveRequest: (String) -> Unit,
    private val req: JoinRequestDto,
) : () -> Unit {
    override fun invoke() {
        onApproveRequest(req.id)
    }
}
