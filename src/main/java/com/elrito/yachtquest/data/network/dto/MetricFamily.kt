/*
 * JSON model of one metric family, read through a generated Moshi adapter: its name, help text,
 * type and values.
 */
package com.elrito.yachtquest.data.network.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MetricFamily(
    val name: String,
    val help: String,
    val type: String,
    val values: List<MetricValue>,
)
