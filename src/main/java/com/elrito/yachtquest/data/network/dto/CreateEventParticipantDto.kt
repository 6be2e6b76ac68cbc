/*
 * Participant entry inside CreateEventRequest; only userId is required, others fall back to false
 * or null.
 */
package com.elrito.yachtquest.data.network.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CreateEventParticipantDto(
    val userId: String,
    val simulator: Boolean = false,
    val displayName: String? = null,
    val color: String? = null,
    /** Optional team assignment. */
    val team: Int? = null,
)
