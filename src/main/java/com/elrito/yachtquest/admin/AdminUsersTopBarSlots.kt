package com.elrito.yachtquest.admin

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Fixed slot contents of the users screen, held once: the top-bar title, the back icon and the
 * refresh icon.
 */
object AdminUsersTopBarSlots {
    // Заголовок экрана
    internal val title: @Composable () -> Unit = {
        Text("Пользователи")
    }

    // Иконка кнопки «Назад»
    internal val backIcon: @Composable () -> Unit = {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Назад")
    }

    // Иконка кнопки «Обновить»
    internal val refreshIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.Refresh, contentDescription = "Обновить")
    }
}
