/*
 * Moshi-parsed event record with schedule, game zone, state, participants and proximity settings;
 * all timestamps stay raw strings for callers to parse.
 */
package com.elrito.yachtquest.data.network.dto

import com.squareup.moshi.JsonClass

/**
 * The generated adapter uses these Kotlin defaults for absent keys, e.g. proximity values 50 and
 * 10, team mode off.
 */
@JsonClass(generateAdapter = true)
data class EventDto(
    val id: String,
    val name: String,
    val description: String?,
    val placeName: String?,
    val adminId: String,
    val startAt: String,
    val prepMinutes: Int,
    val gameMinutes: Int,
    val gameZone: GameZoneDto,
    val inviteCode: String,
    val state: String,
    val participants: List<ParticipantDto>? = null,
    val competitionStartedAt: String? = null,
    val endsAt: String? = null,
    val proximityDistanceM: Int = 50,
    val proximityPenaltySec: Int = 10,
    val teamMode: Boolean = false,
    val teamCount: Int? = null,
    val finishedReason: String? = null,
)
