/*
 * One player's row in a tick, decoded from JSON by a Moshi-generated adapter. Only participantId,
 * displayName, color and score have no default, so every other field may be missing from the JSON
 * and then falls back to null, zero or false.
 */
package com.elrito.yachtquest.data.network.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Spieler-Zeile in einem Tick.
 */
@JsonClass(generateAdapter = true)
data class TickPlayerDto(
    val participantId: String,
    val userId: String? = null,
    val displayName: String,
    val color: String,
    val score: Long,
    val isSelf: Boolean = false,
    val territory: List<List<List<Double>>>? = null,
    val captureLine: List<List<Double>>? = null,
    val position: List<Double>? = null,
    val heading: Double? = null,
    val speed: Double? = null,
    @Json(name = "areaM2") val areaM2: Double? = null,
    @Json(name = "scoreDelta") val scoreDelta: Long = 0L,
    val left: Boolean = false,
    val proximityAlert: Boolean = false,
    val penaltyActive: Boolean = false,
    val simulator: Boolean = false,
    /** Taktischer Status als Rohwert oder null. */
    val tacticalStatus: String? = null,
    /** Team-Nummer; null = kein Team. */
    val team: Int? = null
) {
    /**
     * Computed from the raw string on every read and has no backing field, so it is not a JSON
     * field.
     */
    val tactical: TacticalStatus? get() = TacticalStatus.from(tacticalStatus)
}
