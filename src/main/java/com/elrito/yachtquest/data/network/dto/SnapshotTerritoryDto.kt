/*
 * Moshi model of one territory: nullable owner id, raw GeoJSON map and areaM2.
 */
package com.elrito.yachtquest.data.network.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SnapshotTerritoryDto(
    val userId: String?,
    val geojson: Map<String, Any?>,
    val areaM2: Double,
)
