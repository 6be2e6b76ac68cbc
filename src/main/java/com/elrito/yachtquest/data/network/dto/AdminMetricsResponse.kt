/*
 * Moshi-parsed admin response pairing server info with metric families.
 */
package com.elrito.yachtquest.data.network.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AdminMetricsResponse(
    val server: ServerInfo,
    val metrics: List<MetricFamily>,
)
