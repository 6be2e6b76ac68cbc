/*
 * Holds the replay screen's state as one immutable value: loaded event, playback position and
 * speed, tick payloads with their frame times, and results, track and marks.
 */
package com.elrito.yachtquest.replay

import com.elrito.yachtquest.data.network.dto.EventDto
import com.elrito.yachtquest.data.network.dto.TickPayloadDto

/**
 * Every field has a default, so ReplayUiState() is an empty, stopped replay at zero with speed X1.
 */
data class ReplayUiState(
    val eventId: String = "",
    val event: EventDto? = null,
    val loading: Boolean = false,
    val errorMessage: String? = null,

    /** Abspielposition in Sekunden. */
    val positionSec: Float = 0f,
    val durationSec: Long = 0L,
    val playing: Boolean = false,
    val speed: ReplaySpeed = ReplaySpeed.X1,

    val tick: TickPayloadDto? = null,
    val tickBase: TickPayloadDto? = null,
    val prevTick: TickPayloadDto? = null,
    val frameSec: Float = 0f,
    val prevFrameSec: Float = 0f,

    val results: List<ReplayResultEntry> = emptyList(),
    val replayTrack: List<List<Double>> = emptyList(),
    val marks: List<ReplayMark> = emptyList(),
)
