/*
 * Lays out the event's schedule as text, converting the ISO start instant to the device's local
 * date-time once per start string and deriving both ends by adding minutes to it. The game end is
 * counted from the preparation end, so it lands at start plus preparation plus game; each end is
 * then shortened to a bare time when it falls on the start's calendar day.
 */
package com.elrito.yachtquest.events.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter

private val DATE_TIME: DateTimeFormatter = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm")
private val TIME: DateTimeFormatter = DateTimeFormatter.ofPattern("HH:mm")

/**
 * Start, end of preparation and end of the game, in the device's time zone. An end on another
 * day than the start shows its date too; an unparsable start is shown as it came.
 */
@Composable
internal fun DetailedScheduleBlock(startAt: String, prepMinutes: Int, gameMinutes: Int) {
    // Keyed on startAt only, so the parse reruns just when the start changes; any parse failure
    // becomes null and selects the raw-text branch below, where no end is computed.
    val start = remember(startAt) {
        runCatching { Instant.parse(startAt).atZone(ZoneId.systemDefault()).toLocalDateTime() }.getOrNull()
    }
    Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
        Text("Расписание", style = MaterialTheme.typography.titleMedium)
        if (start == null) {
            Text("Старт: $startAt", style = MaterialTheme.typography.bodyMedium)
        } else {
            val prepEnd = start.plusMinutes(prepMinutes.toLong())
            // Example: a 23:00 start with 30 preparation and 90 game minutes gives 23:30, shown as
            // time only, and 01:00 on the next day, shown with its date.
            val gameEnd = prepEnd.plusMinutes(gameMinutes.toLong())
            Text("Старт: ${start.format(DATE_TIME)}", style = MaterialTheme.typography.bodyMedium)
            Text("Подготовка: $prepMinutes мин, до ${endText(start, prepEnd)}", style = MaterialTheme.typography.bodyMedium)
            Text("Игра: $gameMinutes мин, до ${endText(start, gameEnd)}", style = MaterialTheme.typography.bodyMedium)
        }
    }
}

/**
 * Only the local dates are compared, so an end that is a few minutes past midnight still gets the
 * full date pattern.
 */
private fun endText(start: LocalDateTime, end: LocalDateTime): String =
    end.format(if (end.toLocalDate() == start.toLocalDate()) TIME else DATE_TIME)
