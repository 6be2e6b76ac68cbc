/*
 * Moshi-serialized event creation request carrying timing, a game zone and participants by id or
 * as detailed entries; fields from participantIds on default to null or false.
 */
package com.elrito.yachtquest.data.network.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CreateEventRequest(
    val name: String,
    val description: String?,
    val placeName: String?,
    val startAt: String,
    val prepMinutes: Int,
    val gameMinutes: Int,
    val gameZone: GameZoneDto,
    val participantIds: List<String>? = null,
    val participants: List<CreateEventParticipantDto>? = null,
    val proximityDistanceM: Int? = null,
    val proximityPenaltySec: Int? = null,
    val teamMode: Boolean = false,
    val teamCount: Int? = null,
)
