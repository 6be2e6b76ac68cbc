package com.elrito.yachtquest.data.location

/**
 * Minimal GPS fix handed off to consumers.
 */
data class GpsFix(
    val lat: Double,
    val lon: Double,
    val bearingDeg: Float?,
    val speedMps: Float?,
    val accuracyM: Float,
    val timestampMs: Long,
)
