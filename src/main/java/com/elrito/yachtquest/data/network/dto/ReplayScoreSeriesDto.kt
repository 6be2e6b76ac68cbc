/*
 * Replay score series parsed by Moshi; each field falls back to its default when its key is
 * absent.
 */
package com.elrito.yachtquest.data.network.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ReplayScoreSeriesDto(
    val stepSec: Int = 1,
    val fromSec: Int = 0,
    val pointsCount: Int = 0,
    val players: List<ReplayScoreSeriesPlayerDto> = emptyList()
)
