package com.elrito.yachtquest.auth.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.elrito.yachtquest.ui.theme.ZacColors

/** End of the sign-in flow on a device without a GPS receiver: the game can't be played here. */
@Composable
fun IncompatibleDeviceScreen() {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(OceanGradient)
            .padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            "Устройство не поддерживается",
            style = MaterialTheme.typography.headlineLarge,
            color = ZacColors.foreground,
            textAlign = TextAlign.Center,
        )
        Text(
            "На этом устройстве нет GPS-приёмника. Для участия в GPS-соревнованиях нужен " +
                "телефон или планшет со встроенным GPS.",
            style = MaterialTheme.typography.bodyMedium,
            color = ZacColors.muted,
            textAlign = TextAlign.Center,
            modifier = Modifier.padding(top = 12.dp),
        )
    }
}
