/*
 * A single snapshot capture line that Moshi decodes, with an optional user and a status string.
 */
package com.elrito.yachtquest.data.network.dto

import com.squareup.moshi.JsonClass

/**
 * The geojson field is an untyped map, so arbitrary nested JSON passes through without a fixed
 * schema.
 */
@JsonClass(generateAdapter = true)
data class SnapshotCaptureLineDto(
    val userId: String?,
    val status: String,
    val geojson: Map<String, Any?>,
)
