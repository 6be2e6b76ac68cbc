/*
 * Key function that identifies each participant in a list by its id.
 */
package com.elrito.yachtquest.events.screens

import com.elrito.yachtquest.data.network.dto.ParticipantDto

object ParticipantIdKey : (ParticipantDto) -> Any? {
    override fun invoke(p: ParticipantDto) = p.id
}
