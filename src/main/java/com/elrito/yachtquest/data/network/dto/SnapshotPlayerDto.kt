/*
 * One player's state within a snapshot, decoded by Moshi.
 */
package com.elrito.yachtquest.data.network.dto

import com.squareup.moshi.JsonClass

/**
 * Position, server timestamp and team fall back to null when absent; the other non-null fields
 * must be present or decoding fails.
 */
@JsonClass(generateAdapter = true)
data class SnapshotPlayerDto(
    val participantId: String,
    val userId: String?,
    val displayName: String,
    val color: String,
    val status: String,
    val inPenalty: Boolean,
    val lat: Double? = null,
    val lon: Double? = null,
    val tsServer: String? = null,
    val team: Int? = null,
)
