/*
 * Shows a scrollable settings page built from the state flow of SettingsViewModel: profile
 * details, app info, a button to share the diagnostics log, license text and logout. Logout runs
 * in one direction. The button calls viewModel.logout, the state then reports loggingOut, which
 * disables the button, and then loggedOut, which the LaunchedEffect turns into the onLoggedOut
 * callback. The caller handles navigation through onBack and onLoggedOut. The TAG_ constants label
 * nodes so that UI tests can find them.
 */
package com.elrito.yachtquest.events

import android.content.Intent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.elrito.yachtquest.common.DiagnosticsLog

/**
 * These tag constants are public so the testTag modifiers below and tests that look up nodes by
 * tag use the same strings.
 */
const val TAG_SETTINGS_DISPLAY_NAME: String = "settings_display_name"

const val TAG_SETTINGS_ROLE: String = "settings_role"

const val TAG_SETTINGS_VERSION: String = "settings_version"

const val TAG_SETTINGS_LICENSE: String = "settings_license"

const val TAG_SETTINGS_LOGOUT: String = "settings_logout_button"

@Composable
fun SettingsScreen(onBack: () -> Unit, onLoggedOut: () -> Unit, viewModel: SettingsViewModel = hiltViewModel()) {
    // collectAsState makes every new state emission recompose the screen.
    val state by viewModel.state.collectAsState()
    // The effect is keyed on loggedOut, so it runs again only when the flag changes, not on every
    // recomposition. If the screen is first composed with loggedOut already true, onLoggedOut
    // fires straight away.
    LaunchedEffect(state.loggedOut) {
        if (state.loggedOut) {
            onLoggedOut()
        }
    }
    Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        // Padding comes before verticalScroll, so the 24dp inset stays fixed around the content
        // while it scrolls.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(24.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Text("Настройки", style = MaterialTheme.typography.titleLarge)
            Text("Профиль", style = MaterialTheme.typography.titleMedium)
            // This row shows the email. orEmpty turns null into an empty string, and ifBlank then
            // swaps any blank value for a dash, so both null and "  " display "—".
            Text(
                "Имя: ${state.email.orEmpty().ifBlank { "—" }}",
                modifier = Modifier.testTag(TAG_SETTINGS_DISPLAY_NAME),
                style = MaterialTheme.typography.bodyMedium,
            )
            // When role is null or blank the role row is left out entirely, whereas the email row
            // always appears with a dash fallback.
            val role = state.role
            if (!role.isNullOrBlank()) {
                Text(
                    "Роль: ${state.role}",
                    modifier = Modifier.testTag(TAG_SETTINGS_ROLE),
                    style = MaterialTheme.typography.bodyMedium,
                )
            }

            HorizontalDivider()

            Text("О приложении", style = MaterialTheme.typography.titleMedium)
            // The version text is a literal in this file and is not read from build data, so it
            // has to be edited by hand.
            Text(
                "Версия: 0.5.53 (build 89)",
                modifier = Modifier.testTag(TAG_SETTINGS_VERSION),
                style = MaterialTheme.typography.bodyMedium,
            )

            HorizontalDivider()

            Text("Диагностика", style = MaterialTheme.typography.titleMedium)
            // The context is captured during composition and used later by the click lambda to
            // start the chooser.
            val context = LocalContext.current
            // The log is read when the button is clicked, not when the screen is composed, so the
            // shared text is the newest contents. It is sent as a plain-text ACTION_SEND inside a
            // chooser, so the user picks the target app.
            OutlinedButton(
                onClick = {
                    val log = DiagnosticsLog.read()
                    val intent = Intent(Intent.ACTION_SEND).apply {
                        type = "text/plain"
                        putExtra(Intent.EXTRA_SUBJECT, "IT Yacht Games diagnostics")
                        putExtra(Intent.EXTRA_TEXT, log)
                    }
                    context.startActivity(Intent.createChooser(intent, "Отправить журнал"))
                },
                modifier = Modifier.fillMaxWidth(),
            ) { Text("Поделиться журналом") }

            HorizontalDivider()

            Text("Лицензия", style = MaterialTheme.typography.titleMedium)
            Text(
                "© 2026 Acme Labs. IT Yacht Games MVP-0 — проприетарный пилот. Все права защищены.",
                modifier = Modifier.testTag(TAG_SETTINGS_LICENSE),
                style = MaterialTheme.typography.bodySmall,
            )

            Spacer(modifier = Modifier.height(8.dp))

            // The button is disabled while loggingOut is true, which blocks repeated logout calls
            // from extra taps, and its label switches at the same time.
            Button(
                onClick = viewModel::logout,
                modifier = Modifier
                    .fillMaxWidth()
                    .testTag(TAG_SETTINGS_LOGOUT),
                enabled = !state.loggingOut,
                colors = ButtonDefaults.buttonColors(
                    containerColor = MaterialTheme.colorScheme.error,
                    contentColor = MaterialTheme.colorScheme.onError,
                ),
            ) { Text(if (state.loggingOut) "Выходим…" else "Выйти") }

            // Back only calls the caller's callback and does not change any view model state.
            TextButton(onClick = onBack) { Text("Назад") }
        }
    }
}
