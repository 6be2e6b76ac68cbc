package com.elrito.yachtquest.data.location

/**
 * Start/stop entry points for the real and simulated position services,
 * so callers need not depend on the concrete service classes.
 */
interface PositionServices {
    fun startReal(eventId: String)
    fun startSimulator(eventId: String)
    /**
     * Stops both services regardless of which source was started.
     */
    fun stopAll()
}
