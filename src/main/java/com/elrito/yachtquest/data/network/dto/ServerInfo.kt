/*
 * Server status parsed by Moshi; all four fields are required and none has a default.
 */
package com.elrito.yachtquest.data.network.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ServerInfo(
    val version: String,
    val uptimeSec: Int,
    val nodeVersion: String,
    val memory: MemoryInfo
)
