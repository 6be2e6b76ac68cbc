package com.elrito.yachtquest.gameplay

/**
 * Decide o som da contagem do relógio de partida a cada tick.
 * Dispara no máximo uma vez por segundo restante, mesmo que o tick se repita.
 * Fases fora da contagem são ignoradas.
 */
class CountdownSoundDetector(
    private val windowSec: Long = COUNTDOWN_WINDOW_SEC,
    private val beepWindowSec: Long = BEEP_WINDOW_SEC,
) {
    private var lastPlayedSec: Long? = null

    fun onTick(remainingSec: Long, phase: String): CountdownCue {
        if (phase !in COUNTDOWN_PHASES) return CountdownCue.NONE
        // Zero or negative time never plays anything.
        if (remainingSec <= 0L) return CountdownCue.NONE

        // Order matters: 10 s gives DIGIT, and 60 s in preparation gives BEEP_DOUBLE, not
        // BEEP_SINGLE, though 60 % 30 == 0.
        val cue = when {
            // Janela final: dígito falado.
            remainingSec in 1..windowSec -> CountdownCue.DIGIT

            // Beeps de contagem longa só na fase 'preparation'.
            phase == "preparation" && remainingSec <= beepWindowSec && remainingSec % 10 == 0L -> CountdownCue.BEEP_DOUBLE

            phase == "preparation" && remainingSec <= BEEP_FAR_WINDOW_SEC && remainingSec % 30 == 0L -> CountdownCue.BEEP_SINGLE

            else -> CountdownCue.NONE
        }

        if (cue == CountdownCue.NONE) return CountdownCue.NONE

        // Toca uma vez por segundo restante, mesmo com ticks repetidos.
        if (remainingSec != lastPlayedSec) {
            lastPlayedSec = remainingSec
            return cue
        }
        return CountdownCue.NONE
    }

    fun reset() {
        lastPlayedSec = null
    }

    companion object {
        const val COUNTDOWN_WINDOW_SEC = 10L
        const val BEEP_WINDOW_SEC = 60L
        const val BEEP_FAR_WINDOW_SEC = 300L
        val COUNTDOWN_PHASES = setOf("preparation", "competition")
    }
}
