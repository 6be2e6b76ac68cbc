/*
 * Renders an admin screen with server runtime info and selected metric values taken from the view
 * model's state, and redraws whenever that state emits. The screen shows one of three views: a
 * spinner, an error text or the dashboard. The dashboard splits the response into a server info
 * card and rows of metric cards. Each metric card looks up a family by name and reduces its
 * samples to one string through formatCount, formatUptime or formatHistogramPercentile. A missing
 * family shows a dash. The refresh button only calls the view model, and fresh data comes back
 * through the same state flow.
 */
package com.elrito.yachtquest.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel

import com.elrito.yachtquest.data.network.dto.AdminMetricsResponse
import com.elrito.yachtquest.data.network.dto.MetricFamily

/**
 * Дашборд с ключевыми prom-метриками сервера.
 *
 * Карточки берут значения из collector'а server'а — числами и histogram-
 * квантилями.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AdminMetricsScreen(
    onBack: () -> Unit,
    viewModel: AdminMetricsViewModel = hiltViewModel()
) {
    // collectAsState turns the view model's state flow into Compose state, so every emission
    // recomposes the screen, and the delegate always reads the latest value.
    val state by viewModel.state.collectAsState()

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Метрики сервера") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Назад")
                    }
                },
                actions = {
                    IconButton(onClick = { viewModel.refresh() }) {
                        Icon(Icons.Default.Refresh, contentDescription = "Обновить")
                    }
                }
            )
        }
    ) { padding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding),
            contentAlignment = Alignment.TopStart
        ) {
            // Branch order matters here. The spinner and the error text only appear while no data
            // is loaded, so during a refresh, or after a failed one, the last loaded dashboard
            // stays on screen. When no branch matches, the box stays empty.
            when {
                state.loading && state.data == null -> CircularProgressIndicator(
                    modifier = Modifier.align(Alignment.Center)
                )
                // The `!!` is covered by the non-null check in the same condition.
                state.error != null && state.data == null -> Text(
                    state.error!!,
                    modifier = Modifier.align(Alignment.Center),
                    color = MaterialTheme.colorScheme.error
                )
                // The non-null check in this branch's condition is what keeps the `!!` from
                // throwing.
                state.data != null -> MetricsDashboard(state.data!!)
            }
        }
    }
}

@Composable
private fun MetricsDashboard(response: AdminMetricsResponse) {
    // verticalScroll comes before padding in the chain, so the 16dp padding scrolls together with
    // the content.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // Server info — versions, uptime, memory.
        Text("Сервер", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
        ServerInfoCard(response)

        Spacer(Modifier.height(4.dp))
        Text("Метрики", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)

        // Основные бизнес-метрики.
        MetricCards(response.metrics)
    }
}

@Composable
private fun ServerInfoCard(response: AdminMetricsResponse) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant)
    ) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row {
                // Giving weight(1f) to both cells of every row splits the width in half, so the
                // values line up in two columns across all three rows.
                LabeledValue("Версия", response.server.version, modifier = Modifier.weight(1f))
                LabeledValue("Node.js", response.server.nodeVersion, modifier = Modifier.weight(1f))
            }
            // For example, 90061 seconds is formatted as "1д 1ч 1м".
            val uptimeStr = formatUptime(response.server.uptimeSec)
            Row {
                LabeledValue("Uptime", uptimeStr, modifier = Modifier.weight(1f))
                // Memory figures are printed exactly as the response carries them, with an " MB"
                // suffix. No unit conversion happens on this side.
                LabeledValue("RSS", "${response.server.memory.rssMb} MB", modifier = Modifier.weight(1f))
            }
            Row {
                LabeledValue("Heap (used)", "${response.server.memory.heapUsedMb} MB", modifier = Modifier.weight(1f))
                LabeledValue("Heap (total)", "${response.server.memory.heapTotalMb} MB", modifier = Modifier.weight(1f))
            }
        }
    }
}

@Composable
private fun MetricCards(metrics: List<MetricFamily>) {
    // associateBy keeps the last family when two share a name. A lookup of an absent name returns
    // null, and each card below turns that null into a dash.
    val byName = metrics.associateBy { it.name }
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Сетка 2×2 для главных показателей бизнеса.
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The gauge is truncated to an Int, so 3.7 shows as "3". A family that has no samples
            // shows "0" through firstValue.
            MetricCard(
                title = "Активных событий",
                value = byName["active_events_gauge"]?.let { it.firstValue().toInt().toString() } ?: "—",
                modifier = Modifier.weight(1f)
            )
            MetricCard(
                title = "Зрителей",
                value = byName["spectator_connections_gauge"]?.let { it.firstValue().toInt().toString() } ?: "—",
                modifier = Modifier.weight(1f)
            )
        }
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The lookup result goes straight into formatCount, so here the dash for a missing
            // family comes from formatCount itself.
            MetricCard(
                title = "GPS получено",
                value = formatCount(byName["gps_samples_received_total"]?.firstValue()),
                modifier = Modifier.weight(1f)
            )
            MetricCard(
                title = "GPS отклонено",
                value = formatCount(byName["gps_samples_rejected_total"]?.firstValue()),
                modifier = Modifier.weight(1f)
            )
        }
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Both cards in this row pass the same histogram with different percentiles, and each
            // call scans the buckets again.
            MetricCard(
                title = "HTTP (1с)",
                value = byName["http_request_duration_seconds"]?.let { formatHistogramPercentile(it, 0.5) } ?: "—",
                modifier = Modifier.weight(1f)
            )
            MetricCard(
                title = "HTTP (p99)",
                value = byName["http_request_duration_seconds"]?.let { formatHistogramPercentile(it, 0.99) } ?: "—",
                modifier = Modifier.weight(1f)
            )
        }
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            MetricCard(
                title = "Tick (p50)",
                value = byName["tick_duration_seconds"]?.let { formatHistogramPercentile(it, 0.5) } ?: "—",
                modifier = Modifier.weight(1f)
            )
            MetricCard(
                title = "Tick (p99)",
                value = byName["tick_duration_seconds"]?.let { formatHistogramPercentile(it, 0.99) } ?: "—",
                modifier = Modifier.weight(1f)
            )
        }

        // Анонимизация — count'ы per table.
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Samples are grouped by their "table" label, with "?" used when the label is missing,
            // and each group's values are summed. For example, users samples of 1200 and 300 give
            // "users=1K", and groups are joined with " • ".
            val anonByTable = byName["anonymized_rows_total"]
                ?.values
                ?.groupBy { it.labels["table"] ?: "?" }
                ?.map { (table, vals) -> "$table=${formatCount(vals.sumOf { it.value })}" }
                ?.joinToString(" • ")
                ?: "—"
            MetricCard(
                title = "Аноним. строк",
                value = anonByTable,
                modifier = Modifier.weight(1f)
            )
        }

        // Process-метрики Node (default-collector).
        Spacer(Modifier.height(8.dp))
        Text(
            "Process-метрики (Node.js default):",
            style = MaterialTheme.typography.labelMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // CPU seconds are truncated toward zero, so 12.9 shows as "12с".
            MetricCard(
                title = "CPU (user)",
                value = byName["process_cpu_user_seconds_total"]?.let { "${it.firstValue().toInt()}с" } ?: "—",
                modifier = Modifier.weight(1f)
            )
            // The lag in seconds is scaled to milliseconds and truncated, so 0.0123 becomes
            // "12ms".
            MetricCard(
                title = "Event loop lag",
                value = byName["nodejs_eventloop_lag_seconds"]?.let { "${(it.firstValue() * 1000).toInt()}ms" } ?: "—",
                modifier = Modifier.weight(1f)
            )
        }
    }
}

/**
 * Shows a value that is already formatted under a small title. The caller's modifier goes on the
 * Card, so a row weight sizes the whole card.
 */
@Composable
private fun MetricCard(title: String, value: String, modifier: Modifier = Modifier) {
    Card(
        modifier = modifier,
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant)
    ) {
        Column(Modifier.padding(12.dp)) {
            Text(title, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            Spacer(Modifier.height(4.dp))
            Text(
                value,
                style = MaterialTheme.typography.bodyLarge,
                fontWeight = FontWeight.Bold
            )
        }
    }
}

/**
 * Stacks a label above its value. The caller's modifier carries the row weight that sets the
 * column width.
 */
@Composable
private fun LabeledValue(label: String, value: String, modifier: Modifier = Modifier) {
    Column(modifier = modifier) {
        Text(label, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        Text(value, style = MaterialTheme.typography.bodyMedium)
    }
}

/**
 * The input is in whole seconds. Days, hours and minutes come from integer division, and leftover
 * seconds are dropped: 3599 gives "0д 0ч 59м".
 */
internal fun formatUptime(uptime: Int): String {
    val days = uptime / 86400
    val hrs = (uptime % 86400) / 3600
    val min = (uptime % 3600) / 60
    return "${days}д ${hrs}ч ${min}м"
}

// Первое значение семейства, 0.0 если значений нет.
private fun MetricFamily.firstValue(): Double = values.firstOrNull()?.value ?: 0.0

/**
 * Thresholds are checked from the largest down, and the division truncates: 1_500_000 gives "1M",
 * 2_499 gives "2K" and 999.9 gives "999".
 */
internal fun formatCount(raw: Double?): String = when {
    raw == null -> "—"
    raw >= 1_000_000 -> "${(raw / 1_000_000).toInt()}M"
    raw >= 1_000 -> "${(raw / 1_000).toInt()}K"
    else -> raw.toInt().toString()
}

/**
 * Очень упрощённая аппроксимация p50/p99 из Prometheus histogram.
 * Кумулятивные бакеты → ищем первый бакет, где cumulative >= p * total.
 * Возвращаем границу (`le`) как оценку. Точность ±1 бакет.
 */
internal fun formatHistogramPercentile(histogram: MetricFamily, percentile: Double): String {
    // Бакет с le='+Inf' содержит total.
    val totalBucket = histogram.values.firstOrNull { it.labels["le"] == "+Inf" }
        ?: histogram.values.firstOrNull { it.labels.isEmpty() } // иначе — значение без лейблов
    // If there is neither a "+Inf" bucket nor an unlabeled sample, no total can be found and the
    // result is a dash. A histogram that has seen no observations reports "0ms".
    val total = totalBucket?.value ?: return "—"
    if (total == 0.0) return "0ms"
    // For example, with a total of 100 and percentile 0.99, the target is 99 observations.
    val target = percentile * total
    // Only finite buckets are kept and sorted by their numeric bound, and an unparseable bound
    // sorts last. Since bucket counts are cumulative, the first bucket whose count reaches the
    // target contains the percentile.
    val sortedBuckets = histogram.values
        .filter { it.labels.containsKey("le") && it.labels["le"] != "+Inf" }
        .sortedBy { it.labels["le"]?.toDoubleOrNull() ?: Double.MAX_VALUE }
    for (bucket in sortedBuckets) {
        // Take buckets le=0.1 with count 40 and le=0.5 with count 90, out of a total of 100. A p50
        // target of 50 first stops at le=0.5.
        if (bucket.value >= target) {
            // A bound that cannot be parsed falls back to 0, which is then formatted as "<1ms".
            val leRaw = bucket.labels["le"]?.toDoubleOrNull() ?: 0.0
            val ms = leRaw * 1000
            // The bound is shown in whole seconds from one second up, in whole milliseconds below
            // that, and as "<1ms" under one millisecond: 2.5 gives "2с", 0.005 gives "5ms" and
            // 0.0005 gives "<1ms".
            return when {
                ms >= 1000 -> "${(ms / 1000).toInt()}с"
                ms >= 1 -> "${ms.toInt()}ms"
                else -> "<1ms"
            }
        }
    }
    // Не нашли — target за границами последнего бакета. Берём границу
    // последнего конечного бакета.
    val maxLe = sortedBuckets.lastOrNull()?.labels?.get("le")?.let { (it.toDouble() * 1000).toInt().toString() } ?: "?"
    // maxLe is already in milliseconds. In the example above, a p99 target of 99 passes every
    // finite bucket and gives ">500ms". With no finite buckets at all, the result is ">?ms".
    return ">${maxLe}ms"
}
