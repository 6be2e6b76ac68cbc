/*
 * Replay reply that pairs a snapshot payload with its snapshot timestamp and the requested time.
 */
package com.elrito.yachtquest.data.network.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ReplayResponseDto(
    val tsSnapshot: Long,
    val tRequested: Long,
    val snapshot: SnapshotPayloadDto,
)
