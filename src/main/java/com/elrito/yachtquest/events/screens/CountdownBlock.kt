package com.elrito.yachtquest.events.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.unit.dp
import java.time.Instant
import kotlinx.coroutines.delay

/**
 * Phase of the event with a countdown: to the start while scheduled, to the end of the
 * preparation window during preparation. The clock is read through [nowMs] once a second, and
 * only while there is something to count down.
 */
@Composable
internal fun CountdownBlock(
    startAt: String,
    prepMinutes: Int,
    state: String,
    finishedReason: String?,
    nowMs: () -> Long,
) {
    val currentNowMs by rememberUpdatedState(nowMs)
    var now by remember { mutableLongStateOf(nowMs()) }
    LaunchedEffect(state) {
        if (state == "scheduled" || state == "preparation") {
            while (true) {
                now = currentNowMs()
                delay(1_000)
            }
        }
    }
    // End of the preparation window as an ISO instant; an unparsable start stays as it is, and
    // countdownBetween then gives zero.
    val prepEndAt = remember(startAt, prepMinutes) {
        runCatching { Instant.parse(startAt).plusSeconds(prepMinutes * 60L).toString() }.getOrDefault(startAt)
    }
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        when (state) {
            "scheduled" -> {
                val left = countdownBetween(now, startAt)
                Text("До начала", style = MaterialTheme.typography.labelMedium)
                Text(
                    if (left.isNegative || left.isZero) "Начинаем…" else formatCountdown(left),
                    style = MaterialTheme.typography.headlineMedium,
                )
            }
            "preparation" -> {
                Text("Подготовка. До старта соревнования", style = MaterialTheme.typography.labelMedium)
                Text(formatCountdown(countdownBetween(now, prepEndAt)), style = MaterialTheme.typography.headlineMedium)
            }
            "competition" -> Text("Соревнование идёт", style = MaterialTheme.typography.titleMedium)
            "finished" -> {
                Text("Событие завершено", style = MaterialTheme.typography.titleMedium)
                finishedReason?.let { Text("Причина: $it", style = MaterialTheme.typography.bodyMedium) }
            }
            "cancelled" -> Text("Событие отменено", style = MaterialTheme.typography.titleMedium)
            else -> Text(state, style = MaterialTheme.typography.titleMedium)
        }
    }
}
