package com.elrito.yachtquest.events.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.elrito.yachtquest.data.network.dto.EventDto
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

private val START_FORMAT: DateTimeFormatter = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm")

internal fun eventStateLabel(state: String): String = when (state) {
    "scheduled" -> "Запланировано"
    "preparation" -> "Подготовка"
    "competition" -> "Идёт игра"
    "finished" -> "Завершено"
    "cancelled" -> "Отменено"
    else -> state
}

/** The ISO start in the device's zone; an unparsable value is shown as it came. */
internal fun formatEventStart(startAt: String): String =
    runCatching { START_FORMAT.format(Instant.parse(startAt).atZone(ZoneId.systemDefault())) }
        .getOrDefault(startAt)

/**
 * One row of the events list. The clone button shows only when [onClone] is given.
 */
@Composable
fun EventCard(event: EventDto, onClick: () -> Unit, onClone: (() -> Unit)?) {
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 6.dp)
            .testTag("event_card_${event.id}")
            .clickable(onClick = onClick),
    ) {
        Row(
            modifier = Modifier.padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                Text(event.name, style = MaterialTheme.typography.titleMedium)
                Text(
                    "${eventStateLabel(event.state)} · ${formatEventStart(event.startAt)}",
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                if (!event.placeName.isNullOrBlank()) {
                    Text("Место: ${event.placeName}", style = MaterialTheme.typography.bodySmall)
                }
                event.participants?.let {
                    Text("Участники: ${it.size}", style = MaterialTheme.typography.bodySmall)
                }
            }
            if (onClone != null) {
                IconButton(
                    onClick = onClone,
                    modifier = Modifier.testTag("event_clone_${event.id}"),
                    content = EventCardIcons.cloneIcon,
                )
            }
        }
    }
}
