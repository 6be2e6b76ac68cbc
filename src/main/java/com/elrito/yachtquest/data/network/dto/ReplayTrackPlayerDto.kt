/*
 * One player's replay track; userId, displayName and color are required, while points defaults to
 * empty.
 */
package com.elrito.yachtquest.data.network.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ReplayTrackPlayerDto(
    val userId: String,
    val displayName: String,
    val color: String,
    val points: List<ReplayTrackPointDto> = emptyList()
)
