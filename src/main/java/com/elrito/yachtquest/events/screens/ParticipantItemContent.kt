/*
 * Draws single rows for lazy participant lists. ParticipantItemContent draws a candidate user card
 * while an event is being created. The card is tinted when the user is selected. When the user is
 * selected and also matches expandedParticipantId, the card reveals a name field and either a team
 * picker or a color picker, and each edit goes back through the view model.
 * EventDetailParticipantItemContent draws one ParticipantDto row on the event detail screen and
 * allows editing only in certain event states. Both classes read items by index, so the caller
 * must pass the same list the lazy list was built with.
 */
package com.elrito.yachtquest.events.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.elrito.yachtquest.R
import com.elrito.yachtquest.data.network.dto.AdminUserDto
import com.elrito.yachtquest.data.network.dto.EventDto
import com.elrito.yachtquest.data.network.dto.ParticipantDto
import com.elrito.yachtquest.events.AdminCreateEventUiState
import com.elrito.yachtquest.events.AdminCreateEventViewModel
import com.elrito.yachtquest.events.EventDetailUiState

/**
 * expandedParticipantId is one shared MutableState holding a single id, so at most one card can
 * show its editors at a time.
 */
internal class ParticipantItemContent(
    private val items: List<AdminUserDto>,
    private val selectedIds: Set<String>,
    private val expandedParticipantId: MutableState<String?>,
    private val state: AdminCreateEventUiState,
    private val viewModel: AdminCreateEventViewModel,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // ── Individual participant card ───────────────────────────────────────────
        val user = items[index]
        // Membership is checked by id. A user missing from selectedIds never shows editors, even
        // if its id matches expandedParticipantId.
        val isSelected = user.id in selectedIds
        Column(horizontalAlignment = Alignment.Start, verticalArrangement = Arrangement.Top) {
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = MaterialTheme.shapes.small,
                color =
                    if (isSelected) {
                        // The selected tint is primaryContainer blended at 0.3 alpha instead of
                        // the plain surface color.
                        MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.3f)
                    } else {
                        MaterialTheme.colorScheme.surface
                    },
            ) {
                ParticipantCardContent(
                    user = user,
                    isSelected = isSelected,
                    expandedParticipantId = expandedParticipantId,
                    state = state,
                    viewModel = viewModel,
                )
            }

            if (isSelected) {
                // Changing expandedParticipantId to another id collapses this card with an
                // animation and expands that other card.
                AnimatedVisibility(visible = expandedParticipantId.value == user.id) {
                    Column(
                        modifier =
                            Modifier
                                .fillMaxWidth()
                                .padding(start = 12.dp, top = 0.dp, end = 12.dp, bottom = 8.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                        horizontalAlignment = Alignment.Start,
                    ) {
                        OutlinedTextField(
                            value = state.participantNames[user.id].orEmpty(),
                            onValueChange = { viewModel.setParticipantName(user.id, it) },
                            label = { Text(stringResource(R.string.participant_name_label)) },
                            modifier = Modifier.fillMaxWidth().testTag("participant_name_field_${user.id}"),
                            singleLine = true,
                        )
                        // teamMode decides which picker is shown. The entries for this user in the
                        // other map are not touched here.
                        if (state.teamMode) {
                            TeamPicker(
                                teamCount = state.teamCount,
                                selectedTeam = state.participantTeams[user.id],
                                onTeamSelected = { viewModel.setParticipantTeam(user.id, it) },
                            )
                        } else {
                            ParticipantColorPicker(
                                selectedColor = state.participantColors[user.id],
                                usedColors = state.participantColors.filterKeys { it != user.id }.values.toSet(),
                                onColorSelected = { viewModel.setParticipantColor(user.id, it) },
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * items is typed List<Any?> and cast in invoke, so any element that is not a ParticipantDto throws
 * ClassCastException.
 */
class EventDetailParticipantItemContent(
    private val items: List<Any?>,
    private val state: EventDetailUiState,
    private val event: EventDto,
    private val onToggleSimulator: (String, Boolean) -> Unit,
    private val onAssignTeam: (String, Int) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val p = items[i] as ParticipantDto
        // Admins may edit participants only while the event is scheduled or in preparation
        ParticipantRow(
            participant = p,
            isAdmin = state.isAdmin &&
                (event.state == "scheduled" || event.state == "preparation"),
            toggling = state.actionLoadingId == p.userId,
            onToggleSimulator = remember(onToggleSimulator, p) {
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
