/*
 * Decodes three required memory readings, each in megabytes as a double.
 */
package com.elrito.yachtquest.data.network.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MemoryInfo(
    val rssMb: Double,
    val heapUsedMb: Double,
    val heapTotalMb: Double,
)
