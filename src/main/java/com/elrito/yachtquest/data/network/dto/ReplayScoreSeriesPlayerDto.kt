/*
 * One player's score series; userId, displayName and color are required, while totals defaults to
 * empty.
 */
package com.elrito.yachtquest.data.network.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ReplayScoreSeriesPlayerDto(
    val userId: String,
    val displayName: String,
    val color: String,
    val totals: List<Long> = emptyList()
)
