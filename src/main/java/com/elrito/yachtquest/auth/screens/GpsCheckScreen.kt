package com.elrito.yachtquest.auth.screens

import android.Manifest
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.elrito.yachtquest.auth.GpsCheckResult

/**
 * Первый запуск: проверка GPS.
 *
 * Экран запрашивает ACCESS_FINE_LOCATION через
 * [ActivityResultContracts.RequestPermission] и при выдаче разрешения вызывает
 * [onStartCheck].
 *
 * Обработка ошибки: показываем сообщение и кнопку «Повторить».
 *
 * @param loading — true, пока идёт проверка; показывается индикатор прогресса.
 * @param result — исход проверки. При [GpsCheckResult.FixOk] показываются точность и время.
 * @param errorMessage — текст ошибки. Null — ошибки нет.
 * @param hasPermission — если true, разрешение не запрашивается и проверка стартует сразу;
 *   если false — стартуем запрос разрешения.
 * @param onStartCheck — запуск проверки.
 * @param onSkip — пропуск проверки; на этом экране не используется.
 */
@Composable
fun GpsCheckScreen(
    loading: Boolean,
    result: GpsCheckResult?,
    errorMessage: String?,
    hasPermission: Boolean,
    onStartCheck: () -> Unit,
    onSkip: () -> Unit = {},
) {
    var permissionAsked by remember { mutableStateOf(false) }

    val launcher =
        rememberLauncherForActivityResult(
            contract = ActivityResultContracts.RequestPermission(),
        ) { _ ->
            permissionAsked = true
            // A denial runs the check too: it reports the missing permission, with Retry below.
            onStartCheck()
        }

    // При первом recomposition: если permission ещё не выдан — запросить; иначе сразу
    // стартовать проверку (пользователь уже выдал permission раньше).
    LaunchedEffect(Unit) {
        if (hasPermission) {
            onStartCheck()
        } else {
            launcher.launch(Manifest.permission.ACCESS_FINE_LOCATION)
        }
    }

    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            "Проверка GPS",
            style = MaterialTheme.typography.headlineLarge,
        )
        Text(
            text =
                "Ищем сигнал спутников. Выйдите на открытое место — небо должно быть видно.",
            style = MaterialTheme.typography.bodyMedium,
            modifier = Modifier.padding(top = 8.dp, bottom = 24.dp),
        )

        // The loading, result and error blocks are checked independently, so the progress
        // indicator can appear alongside a fix or an error if the caller sets both.
        if (loading) {
            CircularProgressIndicator()
            Text(
                "Ожидание первого fix (до 30 сек)",
                style = MaterialTheme.typography.bodyMedium,
                modifier = Modifier.padding(top = 16.dp),
            )
        }
        if (result is GpsCheckResult.FixOk) {
            // String.format uses the default locale, so 4.25 shows as "4.3" or "4,3" depending on
            // the device.
            val acc = String.format("%.1f", result.accuracyMeters)
            val elapsedSec = result.elapsedMs / 1000
            Text(
                text = "GPS-fix получен: accuracy $acc м за $elapsedSec c",
                style = MaterialTheme.typography.bodyLarge,
                color = MaterialTheme.colorScheme.primary,
            )
        }

        // The error text and the Retry button appear only when errorMessage is non-null.
        errorMessage?.let { msg ->
            Text(
                text = msg,
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.error,
                modifier = Modifier.padding(top = 12.dp),
            )
            // Retry asks for the permission again while it is not held.
            Button(
                onClick = { if (hasPermission) onStartCheck() else launcher.launch(Manifest.permission.ACCESS_FINE_LOCATION) },
                modifier = Modifier.padding(top = 16.dp),
            ) { Text("Повторить") }
        }
    }
}
