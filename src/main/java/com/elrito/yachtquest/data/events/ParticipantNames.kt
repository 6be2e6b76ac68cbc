package com.elrito.yachtquest.data.events

/**
 * Remembers a human-readable name for each participant, keyed by user id.
 */
interface ParticipantNames {
    fun put(userId: String, name: String)
    /**
     * Returns null when no usable name is stored.
     */
    fun get(userId: String): String?
}
