/*
 * One numeric sample whose labels default to an empty map when the JSON has none.
 */
package com.elrito.yachtquest.data.network.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MetricValue(
    val value: Double,
    val labels: Map<String, String> = emptyMap(),
)
