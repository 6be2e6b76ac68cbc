package com.elrito.yachtquest.gameplay

import com.elrito.yachtquest.data.network.dto.EventDto
import com.elrito.yachtquest.data.network.dto.TickPayloadDto
import com.elrito.yachtquest.data.network.dto.TickPlayerDto
import com.elrito.yachtquest.gameplay.simulator.SimulatorConfig

/**
 * One snapshot of everything the map screen needs to render.
 */
data class GameMapUiState(
    val eventId: String = "",
    val event: EventDto? = null,

    // [tick] is the current tick, [prevTick] the one before it.
    val tick: TickPayloadDto? = null,
    val prevTick: TickPayloadDto? = null,
    val prevTickTimestampMs: Long = 0L,

    val visualState: VisualState = VisualState.Normal,

    // Connection plumbing
    val socketConnected: Boolean = false,
    val socketError: String? = null,
    val loading: Boolean = false,
    val errorMessage: String? = null,

    // Navigation triggers consumed by the screen
    val navigateToResults: Boolean = false,
    val navigateToLogin: Boolean = false,
    val eventFinished: Boolean = false,
    val forceLogoutReason: String? = null,

    // Last known self position.
    val lastLat: Double? = null,
    val lastLon: Double? = null,
    // Whether the current tick is in the competition phase.
    val competitionStarted: Boolean = false,

    // Clock and timer plumbing
    val pingMs: Long? = null,
    val clockOffsetMs: Long? = null,
    val remainingSec: Long = 0L,
    val timerLabel: String = "Осталось",

    val announcement: String? = null,
    val finishAnnounced: Boolean = false,

    // GPS track accumulated locally. Each entry is [lat, lon].
    val localGpsTrack: List<List<Double>> = emptyList(),

    // Latest raw GPS reading for the self player.
    val currentGpsPosition: List<Double>? = null,
    val currentGpsHeading: Double? = null,

    /** Whether the local GPS track is shown. OFF by default. */
    val showTrack: Boolean = false,

    // Timestamp of the moment the socket was lost; null when not lost.
    val socketLostSince: Long? = null,

    // Self marker color; null lets the UI decide the fallback colour.
    val selfColor: String? = null,

    // 0..1 alpha for the local track polyline.
    val localTrackAlpha: Float = 0f,

    // Trigger counter for the "center on GPS" action. A counter (not a
    // boolean) so every request is a new value.
    val centerOnGpsTrigger: Long = 0L,

    // Follow mode: the camera tracks the self player.
    val followMode: Boolean = false,

    val fullscreen: Boolean = false,

    // Trigger counters for the +/- zoom buttons.
    val zoomInTrigger: Long = 0L,
    val zoomOutTrigger: Long = 0L,

    // ---- Simulator ----

    /** Null until known. */
    val simulatorMode: Boolean? = null,

    /** `True` while leaving the game is in progress. */
    val leavingGame: Boolean = false,

    val leftGame: Boolean = false,

    /** Pending waypoint; `null` means "no waypoint pending". */
    val simulatorWaypoint: List<Double>? = null,

    /** Speed slider value. */
    val simulatorSpeedKnots: Int = SimulatorConfig.SPEED_DEFAULT_KNOTS,
) {
    // Derived from the current tick only, never from prevTick, and looked up again on every read.
    // It is null when there is no tick, when the tick carries no players, or when no player
    // matches isSelf; if several match, the first in list order wins. Because it is declared in
    // the body rather than the constructor, it takes no part in equals, hashCode, copy or
    // toString, so two states differing only in this value cannot exist.
    val selfPlayer: TickPlayerDto? get() = tick?.players?.firstOrNull { it.isSelf }
}
