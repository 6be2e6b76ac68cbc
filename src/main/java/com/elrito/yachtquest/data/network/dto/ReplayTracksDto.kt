/*
 * Replay tracks parsed by Moshi, holding an empty player list when the key is absent.
 */
package com.elrito.yachtquest.data.network.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ReplayTracksDto(
    val players: List<ReplayTrackPlayerDto> = emptyList()
)
