/*
 * Carries a game zone as two required latitude/longitude corner pairs, plus an optional polygon,
 * center point and size in meters.
 */
package com.elrito.yachtquest.data.network.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GameZoneDto(
    val lat1: Double,
    val lon1: Double,
    val lat2: Double,
    val lon2: Double,
    val polygon: List<List<Double>>? = null,
    val centerLat: Double? = null,
    val centerLon: Double? = null,
    val widthMeters: Int? = null,
    val heightMeters: Int? = null,
)
