/*
 * Moshi model of one sound event, where type is required and both ids default to null when the
 * JSON omits them.
 */
package com.elrito.yachtquest.data.network.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SoundEventPayloadDto(
    val type: String,
    @Json(name = "participantId") val participantId: String? = null,
    @Json(name = "userId") val userId: String? = null,
)
