/*
 * Shows the sign-in flow by reading the current step from the view model's state and drawing the
 * matching screen, passing state fields down and view model methods up as callbacks. Each user
 * action goes to the view model, which updates the state, and recomposition then picks the next
 * screen. When the step reaches Ready, the composable logs the event and hands control to the
 * caller instead of drawing a screen.
 */
package com.elrito.yachtquest.auth

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.elrito.yachtquest.auth.screens.CodeScreen
import com.elrito.yachtquest.auth.screens.EmailScreen
import com.elrito.yachtquest.auth.screens.GpsCheckScreen
import com.elrito.yachtquest.auth.screens.IncompatibleDeviceScreen
import com.elrito.yachtquest.common.DiagnosticsLog

@Composable
fun AuthScreen(onAuthenticated: () -> Unit, viewModel: AuthViewModel = hiltViewModel()) {
    // Collecting the state means every state change triggers a recomposition, so the shown screen
    // follows the step.
    val uiState by viewModel.state.collectAsState()
    // Read on each recomposition rather than kept in state, so the GPS screen gets whatever the
    // view model reports at that moment.
    val gpsHasPermission = viewModel.gpsHasPermission()

    if (uiState.step == AuthStep.Ready) {
        val crashlytics = remember { FirebaseCrashlytics.getInstance() }
        // Keyed on Unit, so it starts once per entry into Ready and calls back once.
        LaunchedEffect(Unit) {
            crashlytics.log("auth: session ready → navigate events")
            DiagnosticsLog.log("Auth", "session ready → navigate events")
            onAuthenticated()
        }
        // An empty background is drawn while the caller moves away, so the Ready step shows no
        // content of its own.
        Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {}
        // Returning early keeps the screen selection below from running for Ready.
        return
    }

    Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        when (uiState.step) {
            // Never reached, because Ready returns above.
            AuthStep.Ready -> Unit
            AuthStep.IncompatibleDevice -> IncompatibleDeviceScreen()
            AuthStep.GpsCheck -> GpsCheckScreen(
                loading = uiState.isLoading,
                result = uiState.gpsResult,
                errorMessage = uiState.errorMessage,
                hasPermission = gpsHasPermission,
                onStartCheck = viewModel::startGpsCheck,
                onSkip = viewModel::skipGpsCheck,
            )

            AuthStep.EnterEmail -> EmailScreen(
                email = uiState.email,
                loading = uiState.isLoading,
                errorMessage = uiState.errorMessage,
                emailHistory = uiState.emailHistory,
                onEmailChange = viewModel::onEmailChanged,
                onSubmit = viewModel::submitEmail,
                onSelectEmail = viewModel::selectEmail,
                onRemoveEmail = viewModel::removeEmail,
            )

            AuthStep.EnterCode -> CodeScreen(
                email = uiState.email,
                code = uiState.code,
                loading = uiState.isLoading,
                errorMessage = uiState.errorMessage,
                onCodeChanged = viewModel::onCodeChanged,
                onSubmitCode = viewModel::submitCode,
                onResendCode = viewModel::resendCode,
                onBackToEmail = viewModel::backToEmail,
            )

            else -> Unit
        }
    }
}
