/*
 * Renders one participant as a coloured dot, a name and a status line. Admins also get a simulator
 * switch, and team mode adds a row of numbered team buttons. The row keeps no state of its own:
 * the switch position and the filled team button follow only the participant data, and every
 * choice goes to the caller's callbacks. While toggling is true, both kinds of control are
 * disabled. parseColor turns the participant's colour string into a Compose colour and returns
 * null on any parse failure.
 */
package com.elrito.yachtquest.events.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.elrito.yachtquest.data.network.dto.ParticipantDto

/**
 * One participant: colour, name, and a line with online state, team, bot and left marks.
 * [isAdmin] adds the bot (simulator) switch; [teamMode] adds team buttons 1..[teamCount].
 * [toggling] blocks both while a change for this participant is running.
 */
@Composable
internal fun ParticipantRow(
    participant: ParticipantDto,
    isAdmin: Boolean,
    toggling: Boolean,
    onToggleSimulator: (Boolean) -> Unit,
    teamMode: Boolean,
    teamCount: Int,
    onAssignTeam: (Int) -> Unit = TeamAssignNoOp,
) {
    Column(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // A colour string that does not parse makes parseColor return null (runCatching
            // catches the exception), so the dot falls back to the theme's primary colour.
            Box(
                modifier = Modifier
                    .size(14.dp)
                    .clip(CircleShape)
                    .background(parseColor(participant.color) ?: MaterialTheme.colorScheme.primary),
            )
            Spacer(Modifier.width(8.dp))
            Column(modifier = Modifier.weight(1f)) {
                Text(participant.displayName, style = MaterialTheme.typography.bodyLarge)
                // listOfNotNull drops the absent marks and the rest are joined with " · ". For
                // example, online, team 2, not a simulator and status "active" gives "в сети ·
                // команда 2". The online/offline part is present on every row.
                Text(
                    listOfNotNull(
                        if (participant.online) "в сети" else "не в сети",
                        participant.team?.let { "команда $it" },
                        "бот".takeIf { participant.simulator },
                        "вышел".takeIf { participant.status == "left" },
                    ).joinToString(" · "),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            if (isAdmin) {
                Text("Бот", style = MaterialTheme.typography.labelMedium)
                Spacer(Modifier.width(4.dp))
                // The switch is controlled: it shows participant.simulator and only reports the
                // requested value, so it stays in its old position until new participant data
                // arrives.
                Switch(checked = participant.simulator, onCheckedChange = onToggleSimulator, enabled = !toggling)
            }
        }
        if (teamMode) {
            // The 22dp start padding equals the 14dp dot plus the 8dp spacer, so the team buttons
            // line up under the name.
            Row(
                modifier = Modifier.padding(start = 22.dp, top = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text("Команда:", style = MaterialTheme.typography.labelMedium)
                // The range is 1-based and inclusive: teamCount 3 gives buttons 1, 2 and 3, and a
                // teamCount of 0 or less leaves only the "Команда:" label.
                for (t in 1..teamCount) {
                    val padding = PaddingValues(horizontal = 12.dp)
                    // The participant's current team is drawn as a filled Button and the others as
                    // outlined. A null team leaves every button outlined. Tapping the current team
                    // still calls onAssignTeam with the same number.
                    if (participant.team == t) {
                        Button(onClick = { onAssignTeam(t) }, enabled = !toggling, contentPadding = padding) { Text("$t") }
                    } else {
                        OutlinedButton(onClick = { onAssignTeam(t) }, enabled = !toggling, contentPadding = padding) { Text("$t") }
                    }
                }
            }
        }
    }
}

/** "#RRGGBB" (or any form android.graphics.Color accepts) to a Compose colour; null if it does not parse. */
private fun parseColor(hex: String): Color? =
    runCatching { Color(android.graphics.Color.parseColor(hex)) }.getOrNull()
