/*
 * A per-user score entry in a snapshot with gained, lost and total counts.
 */
package com.elrito.yachtquest.data.network.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SnapshotScoreDto(val userId: String, val gained: Long, val lost: Long, val total: Long)
