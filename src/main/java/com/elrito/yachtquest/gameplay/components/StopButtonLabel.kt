package com.elrito.yachtquest.gameplay.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Button content slot — "Стоп" text label.
 */
internal val stopButtonLabel: @Composable RowScope.() -> Unit = { Text("Стоп") }
