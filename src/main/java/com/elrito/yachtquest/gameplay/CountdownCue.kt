package com.elrito.yachtquest.gameplay

/** O que a contagem deve tocar neste tick. NONE = nada (fora da janela ou duplicado). */
enum class CountdownCue { NONE, DIGIT, BEEP_SINGLE, BEEP_DOUBLE }
