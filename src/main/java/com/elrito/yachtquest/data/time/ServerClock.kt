package com.elrito.yachtquest.data.time

import javax.inject.Inject
import javax.inject.Singleton

/**
 * Server time for countdowns and refresh timing. The offset between the server clock and the
 * device clock comes from request/response pairs (socket ping/pong, HTTP `Date`), NTP-style: the
 * server time is taken to belong to the midpoint of the round trip.
 */
@Singleton
class ServerClock @Inject constructor() {

    @Volatile
    private var offset: Long = 0L

    @Volatile
    private var synced = false

    /** Server time minus device time, in ms; 0 until the first [sync]. */
    val offsetMs: Long
        get() = offset

    val isSynced: Boolean
        get() = synced

    /** The current server time in ms (the device time while nothing was synced yet). */
    fun nowMs(): Long = System.currentTimeMillis() + offset

    /**
     * @param pingSentMs device time when the request left
     * @param serverMs server time carried by the reply
     * @param receivedMs device time when the reply arrived
     */
    fun sync(pingSentMs: Long, serverMs: Long, receivedMs: Long) {
        offset = serverMs - (pingSentMs + receivedMs) / 2
        synced = true
    }
}
