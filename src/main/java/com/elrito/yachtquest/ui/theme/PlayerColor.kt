/*
 * Holds a fixed set of player colors, each pairing a Compose Color with a Russian label for
 * display. fromId turns a stored id back into its entry.
 */
package com.elrito.yachtquest.ui.theme

import androidx.compose.ui.graphics.Color

enum class PlayerColor(val value: Color, val displayName: String) {
    Red(Color(0xFFCF4148), "Красный"),
    Blue(Color(0xFF0054BA), "Синий"),
    Green(Color(0xFF1B9D5F), "Зелёный"),
    Yellow(Color(0xFFFBC02D), "Жёлтый"),
    Orange(Color(0xFFF57C00), "Оранжевый"),
    Purple(Color(0xFF7B1FA2), "Фиолетовый"),
    Pink(Color(0xFFC2185B), "Розовый"),
    Cyan(Color(0xFF00838F), "Бирюзовый"),
    Brown(Color(0xFF5D4037), "Коричневый"),
    Black(Color(0xFF212121), "Чёрный"),
    White(Color(0xFFECEFF1), "Белый"),
    Lime(Color(0xFFAFB42B), "Лайм");

    companion object {
        /**
         * Matches the constant name ignoring case, so "blue" gives Blue. Display labels never
         * match, and unknown ids give null.
         */
        fun fromId(id: String): PlayerColor? =
            values().firstOrNull { it.name.equals(id, ignoreCase = true) }
    }
}
