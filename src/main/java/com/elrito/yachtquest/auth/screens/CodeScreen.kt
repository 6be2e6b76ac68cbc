package com.elrito.yachtquest.auth.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.elrito.yachtquest.ui.theme.ZacColors

/**
 * Second sign-in step: the 6-digit code sent to [email]. Stateless like [EmailScreen]; the caller
 * filters the typed text and checks the length on submit.
 */
@Composable
fun CodeScreen(
    email: String,
    code: String,
    loading: Boolean,
    errorMessage: String?,
    onCodeChanged: (String) -> Unit,
    onSubmitCode: () -> Unit,
    onResendCode: () -> Unit,
    onBackToEmail: () -> Unit,
) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(OceanGradient),
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Spacer(Modifier.height(48.dp))
            Text(
                "Код из письма",
                style = MaterialTheme.typography.headlineLarge,
                color = ZacColors.foreground,
                fontWeight = FontWeight.Light,
            )
            Text(
                "Отправили 6-значный код на $email",
                style = MaterialTheme.typography.bodyMedium,
                color = ZacColors.brassSoft,
                modifier = Modifier.padding(top = 4.dp, bottom = 32.dp),
            )

            OutlinedTextField(
                value = code,
                onValueChange = onCodeChanged,
                label = { Text("Код") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                singleLine = true,
                enabled = !loading,
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = Color.White,
                    unfocusedTextColor = Color.White,
                    disabledTextColor = Color.White,
                    cursorColor = ZacColors.brass,
                    focusedBorderColor = ZacColors.brass,
                    unfocusedBorderColor = ZacColors.muted.copy(alpha = 0.35f),
                    disabledBorderColor = ZacColors.muted.copy(alpha = 0.25f),
                    focusedLabelColor = ZacColors.brass,
                    unfocusedLabelColor = ZacColors.muted,
                    disabledLabelColor = ZacColors.muted.copy(alpha = 0.6f),
                ),
                modifier = Modifier.widthIn(min = 280.dp, max = 480.dp),
            )

            if (errorMessage != null) {
                Text(
                    errorMessage,
                    color = ZacColors.error,
                    style = MaterialTheme.typography.bodyMedium,
                    modifier = Modifier.padding(top = 12.dp),
                )
            }

            Button(
                onClick = onSubmitCode,
                enabled = !loading && code.isNotBlank(),
                colors = ButtonDefaults.buttonColors(
                    containerColor = ZacColors.brass,
                    contentColor = ZacColors.onBrass,
                    disabledContainerColor = ZacColors.brass.copy(alpha = 0.35f),
                    disabledContentColor = ZacColors.foreground.copy(alpha = 0.55f),
                ),
                modifier = Modifier.padding(top = 24.dp),
            ) {
                if (loading) {
                    CircularProgressIndicator(
                        modifier = Modifier.padding(end = 8.dp),
                        color = Color.White,
                        strokeWidth = 2.dp,
                    )
                }
                Text("Войти")
            }

            TextButton(
                onClick = onResendCode,
                enabled = !loading,
                modifier = Modifier.padding(top = 16.dp),
            ) { Text("Отправить код ещё раз", color = ZacColors.brassSoft) }

            TextButton(
                onClick = onBackToEmail,
                enabled = !loading,
            ) { Text("Изменить email", color = ZacColors.muted) }

            Spacer(Modifier.height(48.dp))
        }
    }
}
