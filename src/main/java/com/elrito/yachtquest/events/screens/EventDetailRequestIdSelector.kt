/*
 * Stateless singleton function that maps a join request to its id string.
 */
package com.elrito.yachtquest.events.screens

import com.elrito.yachtquest.data.network.dto.JoinRequestDto

internal object EventDetailRequestIdSelector : (JoinRequestDto) -> String {
    override fun invoke(request: JoinRequestDto): String = request.id
}
