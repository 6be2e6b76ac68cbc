package com.elrito.yachtquest.events

import com.elrito.yachtquest.data.network.dto.AdminUserDto
import java.time.LocalDateTime

/**
 * Immutable state for the create-event wizard. The default startAt is read from the clock when the
 * object is built: now plus 15 minutes, cut to the whole minute, so 14:03:27 gives 14:18:00.
 * copy() keeps the existing startAt unless it is passed. The per-user maps are keyed by userId,
 * and colours are "#RRGGBB".
 */
data class AdminCreateEventUiState(
    val step: CreateEventStep = CreateEventStep.BasicInfo,

    // Step 1: grundinfo
    val name: String = "",
    val description: String = "",
    val placeName: String = "",
    val startAt: LocalDateTime = LocalDateTime.now().plusMinutes(15).withSecond(0).withNano(0),
    val prepMinutes: Int = 10,
    val gameMinutes: Int = 30,
    val zone: GameZoneInput = GameZoneInput(),

    // Spelets bredd och höjd i meter.
    val zoneWidthMeters: Int = 500,
    val zoneHeightMeters: Int = 500,

    // Step 2: deltagare
    val allUsers: List<AdminUserDto> = emptyList(),
    val selectedParticipants: List<AdminUserDto> = emptyList(),
    /** Userids som är simulatorer-deltagare. */
    val simulatorParticipantIds: Set<String> = emptySet(),
    /** userId → colorHex ("#RRGGBB"). */
    val participantColors: Map<String, String> = emptyMap(),
    /** userId → namn. */
    val participantNames: Map<String, String> = emptyMap(),
    val cloneParticipantIds: String? = null,
    val cloneSimulatorIds: String? = null,
    val participantsInitialized: Boolean = false,

    val usersLoading: Boolean = false,
    val participantFilter: String = "",

    // Validering
    val fieldErrors: Map<String, String> = emptyMap(),

    // Submit-status
    val submitting: Boolean = false,
    val errorMessage: String? = null,
    val createdEventId: String? = null,
    val createdInviteCode: String? = null,

    // Proximity-inställningar.
    val proximityDistanceM: Int = 50,
    val proximityPenaltySec: Int = 10,

    // Team-läget.
    val teamMode: Boolean = false,
    /** Antal lag i spelet. */
    val teamCount: Int = 2,
    /** userId → team. */
    val participantTeams: Map<String, Int> = emptyMap(),

    /** Icke-blockerande varning om zonen. Null när det inte finns någon. */
    val zoneNotice: String? = null,
)
