/*
 * Reply to a recalculation request, where ticks reads as 0 when omitted.
 */
package com.elrito.yachtquest.data.network.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RecalculateResponseDto(
    val started: Boolean,
    val ticks: Long = 0,
)
