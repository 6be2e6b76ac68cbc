/*
 * Turns a raw status string into a TacticalStatus by exact, case-sensitive match.
 */
package com.elrito.yachtquest.data.network.dto

enum class TacticalStatus {
    PREPARATION, HOMEBASE, ATTACK, CAPTURE;

    companion object {
        fun from(raw: String?): TacticalStatus? = when (raw) {
            "preparation" -> PREPARATION
            "homebase" -> HOMEBASE
            "attack" -> ATTACK
            // Only null maps to null, and any other unmatched string, typos included, falls back
            // to CAPTURE.
            null -> null
            else -> CAPTURE
        }
    }
}
