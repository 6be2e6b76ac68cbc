package com.elrito.yachtquest.events.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Static contents of the event list's top-bar menu, held once and shared by every composition.
 */
internal object EventListMenuContent {
    // Overflow-menu button icon
    internal val menuButtonIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.MoreVert, contentDescription = "Меню")
    }

    internal val adminUsersText: @Composable () -> Unit = {
        Text("Пользователи")
    }

    internal val adminMetricsText: @Composable () -> Unit = {
        Text("Метрики сервера")
    }

    internal val settingsText: @Composable () -> Unit = {
        Text("Настройки")
    }
}
