package com.elrito.yachtquest.events

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Shared button labels are held once. Each label takes RowScope to fit a button content slot.
 */
object `ComposableSingletons$EventsScreenKt` {
    // Подпись кнопки отправки журнала
    internal val `lambda-1`: @Composable RowScope.() -> Unit = {
        Text("Отправить журнал разработчикам")
    }

    // Подпись кнопки возврата
    internal val `lambda-2`: @Composable RowScope.() -> Unit = {
        Text("Назад")
    }
}
