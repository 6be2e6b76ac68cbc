/*
 * One snapshot mark; tsSnapshot is required, while reason may be null or absent.
 */
package com.elrito.yachtquest.data.network.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ReplaySnapshotMarkDto(
    val tsSnapshot: Long,
    val reason: String? = null
)
