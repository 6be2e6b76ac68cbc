/*
 * Moshi model of one game tick. phase and remainingSec have no defaults, so a tick missing either
 * fails to parse, while other absent fields take their defaults.
 */
package com.elrito.yachtquest.data.network.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * An absent soundEvents stays null, whereas absent players becomes an empty list and an absent
 * eventId an empty string.
 */
@JsonClass(generateAdapter = true)
data class TickPayloadDto(
    @Json(name = "eventId") val eventId: String = "",
    val phase: String,
    @Json(name = "remainingSec") val remainingSec: Long,
    @Json(name = "elapsedSec") val elapsedSec: Long = 0,
    val players: List<TickPlayerDto> = emptyList(),
    /** Optionales Polygon der neutralen Zone als Liste von Koordinatenpaaren. */
    val neutralZone: List<List<Double>>? = null,
    @Json(name = "soundEvents") val soundEvents: List<SoundEventPayloadDto>? = null,
)
