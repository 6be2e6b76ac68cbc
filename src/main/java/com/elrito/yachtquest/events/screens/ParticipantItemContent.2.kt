package com.elrito.yachtquest.events.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.elrito.yachtquest.data.network.dto.EventDto
import com.elrito.yachtquest.data.network.dto.ParticipantDto
import com.elrito.yachtquest.events.EventDetailUiState

/**
 * Team mode uses the same admin and scheduled-or-preparation gate, and a missing teamCount
 * defaults to 2.
 */
class ParticipantItemContent(
    private val items: List<Any?>,
    private val state: EventDetailUiState,
    private val event: EventDto,
    private val onToggleSimulator: (String, Boolean) -> Unit,
    private val onAssignTeam: (String, Int) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        // Throws ClassCastException if the item at i is not a ParticipantDto.
        val p = items[i] as ParticipantDto
        // Admins may edit participants only while the event is scheduled or in preparation
        ParticipantRow(
            participant = p,
            isAdmin = state.isAdmin &&
                (event.state == "scheduled" || event.state == "preparation"),
            toggling = state.actionLoadingId == p.userId,
            onToggleSimulator = remember(onToggleSimulator, p) {
                // Remembered per callback and participant, so the row gets the same lambda across
                // recompositions.
                ParticipantSimulatorToggle(onToggleSimulator, p)
            },
            teamMode = state.isAdmin && event.teamMode && (event.state == "scheduled" || event.state == "preparation"),
            teamCount = event.teamCount ?: 2,
            onAssignTeam = remember(onAssignTeam, p) {
                ParticipantTeamAssign(onAssignTeam, p)
            }
        )
    }
}
