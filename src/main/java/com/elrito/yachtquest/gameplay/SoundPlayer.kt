package com.elrito.yachtquest.gameplay

/**
 * Abstraction over sound playback.
 */
interface SoundPlayer {
    /**
     * Members without a body must be implemented by every player; members with an empty default
     * body are optional and stay silent unless overridden.
     */
    fun playStarted()
    fun playFinished()
    fun playStole()
    fun playCaptured()
    fun playIntruded()
    fun playIntercepted()
    /** Play proximity alert sound. */
    fun playProximity()
    /** Play countdown tick. */
    fun playCountdownTick()
    fun playBeepSingle() {}
    fun playBeepDouble() {}
    /** Play whistle-start sound. */
    fun playWhistleStart() {}
    /** Play whistle-end sound. */
    fun playWhistleEnd() {}
    /** Early end sound. */
    fun playEarlyEnd() {}
    /** Newline sound. */
    fun playNewline()
    /**
     * Voice the countdown for [remainingSec]. Returns true if the voice was
     * played; the default implementation plays nothing and returns false.
     */
    fun playCountdownVoice(remainingSec: Long): Boolean = false
    /** Stop any pending countdown voice utterances. */
    fun clearQueue() {}
    /**
     * These defaults also do nothing, so an implementation that skips them plays no sound for
     * these events.
     */
    fun playTerritoryLost() {}
    fun playInterceptedEnemy() {}
}
