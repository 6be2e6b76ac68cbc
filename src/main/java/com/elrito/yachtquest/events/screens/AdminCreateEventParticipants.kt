package com.elrito.yachtquest.events.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.elrito.yachtquest.data.network.dto.AdminUserDto
import com.elrito.yachtquest.events.AdminCreateEventUiState
import com.elrito.yachtquest.events.AdminCreateEventViewModel
import com.elrito.yachtquest.events.PARTICIPANT_COLOR_PALETTE
import com.elrito.yachtquest.ui.theme.PlayerColor

private fun hexColor(hex: String): Color = Color(android.graphics.Color.parseColor(hex))

/** The name of the player colour nearest to [color], for the swatch's description. */
private fun colorName(color: Color): String = PlayerColor.entries.minBy { p ->
    val r = p.value.red - color.red
    val g = p.value.green - color.green
    val b = p.value.blue - color.blue
    r * r + g * g + b * b
}.displayName

/**
 * A user's row in the wizard: tapping it selects or deselects the user; a selected user gets the
 * "Бот" toggle and the button that opens the editor below the row.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ParticipantCardContent(
    user: AdminUserDto,
    isSelected: Boolean,
    expandedParticipantId: MutableState<String?>,
    state: AdminCreateEventUiState,
    viewModel: AdminCreateEventViewModel,
) {
    val expanded = expandedParticipantId.value == user.id
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { if (isSelected) viewModel.removeParticipant(user) else viewModel.addParticipant(user) }
            .padding(horizontal = 8.dp, vertical = 4.dp)
            .testTag("participant_card_${user.id}"),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Checkbox(checked = isSelected, onCheckedChange = null)
        state.participantColors[user.id]?.takeIf { isSelected }?.let {
            Box(Modifier.size(12.dp).clip(CircleShape).background(hexColor(it)))
        }
        Column(modifier = Modifier.weight(1f)) {
            val name = if (isSelected) state.participantNames[user.id] else null
            Text(name ?: user.displayName ?: user.email, style = MaterialTheme.typography.bodyLarge, maxLines = 1)
            Text(user.email, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        if (isSelected) {
            FilterChip(
                selected = user.id in state.simulatorParticipantIds,
                onClick = { viewModel.toggleSimulator(user) },
                label = { Text("Бот") },
                modifier = Modifier.testTag("participant_bot_${user.id}"),
            )
            IconButton(
                onClick = { expandedParticipantId.value = if (expanded) null else user.id },
                modifier = Modifier.testTag("participant_expand_${user.id}"),
            ) {
                Icon(
                    if (expanded) Icons.Filled.KeyboardArrowUp else Icons.Filled.KeyboardArrowDown,
                    contentDescription = "Настройки участника",
                )
            }
        }
    }
}

/** Team choice 1..[teamCount]. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TeamPicker(teamCount: Int, selectedTeam: Int?, onTeamSelected: (Int) -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("Команда:", style = MaterialTheme.typography.labelLarge)
        for (team in 1..teamCount) {
            FilterChip(
                selected = selectedTeam == team,
                onClick = { onTeamSelected(team) },
                label = { Text("$team") },
                modifier = Modifier.testTag("participant_team_$team"),
            )
        }
    }
}

/** Swatches of [PARTICIPANT_COLOR_PALETTE]; colours another participant holds are left out. */
@Composable
fun ParticipantColorPicker(selectedColor: String?, usedColors: Set<String>, onColorSelected: (String) -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text("Цвет:", style = MaterialTheme.typography.labelLarge)
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            PARTICIPANT_COLOR_PALETTE.filter { it !in usedColors }.forEach { hex ->
                val color = hexColor(hex)
                val isSelected = hex == selectedColor
                Box(
                    Modifier
                        .size(28.dp)
                        .clip(CircleShape)
                        .background(color)
                        .border(
                            if (isSelected) 3.dp else 1.dp,
                            if (isSelected) MaterialTheme.colorScheme.onSurface else MaterialTheme.colorScheme.outline,
                            CircleShape,
                        )
                        .clickable { onColorSelected(hex) }
                        .semantics {
                            contentDescription = colorName(color)
                            selected = isSelected
                        }
                        .testTag("participant_color_$hex"),
                )
            }
        }
    }
}
