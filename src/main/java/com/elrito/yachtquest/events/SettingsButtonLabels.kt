/*
 * Supplies fixed Russian label texts as RowScope composable lambdas, the shape of a button's
 * content slot.
 */
package com.elrito.yachtquest.events

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object SettingsButtonLabels {
    // Подпись кнопки отправки журнала
    internal val sendLogLabel: @Composable RowScope.() -> Unit = {
        Text("Отправить журнал разработчикам")
    }

    // Подпись кнопки возврата
    internal val backLabel: @Composable RowScope.() -> Unit = {
        Text("Назад")
    }
}
