package com.elrito.yachtquest.gameplay.components

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * Countdown transition content slot — shows the countdown number in large bold text.
 */
internal val countdownNumber: @Composable AnimatedContentScope.(Long) -> Unit = { count ->
    Text(
        text = count.toString(),
        fontSize = 96.sp,
        fontWeight = FontWeight.Bold,
        color = MaterialTheme.colorScheme.inverseOnSurface
    )
}
