/*
 * Marks a replay time in seconds, with an optional reason code mapped to a display label.
 */
package com.elrito.yachtquest.replay

data class ReplayMark(val sec: Float, val reason: String?) {
    /**
     * A null or unrecognised reason falls back to the generic label.
     */
    fun getLabel(): String = when (reason) {
        "proximity" -> "Сближение"
        "capture" -> "Захват"
        "anchor" -> "5 мин"
        "newline" -> "Новая линия"
        else -> "Метка"
    }
}
