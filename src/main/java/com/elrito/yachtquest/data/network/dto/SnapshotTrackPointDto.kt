/*
 * Moshi model of one track point: a nullable user id with lat and lon.
 */
package com.elrito.yachtquest.data.network.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SnapshotTrackPointDto(
    val userId: String?,
    val lat: Double,
    val lon: Double,
)
