/*
 * One track point; t, lat and lon are required, while gapRemovedAt may be null or absent.
 */
package com.elrito.yachtquest.data.network.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ReplayTrackPointDto(
    val t: Long,
    val lat: Double,
    val lon: Double,
    val gapRemovedAt: Long? = null
)
