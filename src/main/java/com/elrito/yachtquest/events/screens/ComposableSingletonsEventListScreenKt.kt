package com.elrito.yachtquest.events.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Static contents of the event list's top-bar menu, held once and shared by every composition.
 */
internal object ComposableSingletonsEventListScreenKt {
    // Overflow-menu button icon
    internal val lambda_6: @Composable () -> Unit = {
        Icon(Icons.Filled.MoreVert, contentDescription = "Меню")
    }

    internal val lambda_7: @Composable () -> Unit = {
        Text("Пользователи")
    }

    internal val lambda_8: @Composable () -> Unit = {
        Text("Метрики сервера")
    }

    internal val lambda_9: @Composable () -> Unit = {
        Text("Настройки")
    }
}
