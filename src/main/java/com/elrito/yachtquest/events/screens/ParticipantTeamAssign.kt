/*
 * Callback bound to one participant. It passes the chosen team number to the assign handler along
 * with the participant's userId.
 */
package com.elrito.yachtquest.events.screens

import com.elrito.yachtquest.data.network.dto.ParticipantDto

class ParticipantTeamAssign(
    private val onAssignTeam: (String, Int) -> Unit,
    private val p: ParticipantDto
) : (Int) -> Unit {
    override fun invoke(team: Int) {
        onAssignTeam(p.userId, team)
    }
}
