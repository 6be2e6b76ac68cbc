/*
 * Replaces the local GPS track in the map state, accepting at most one emission per 500 ms.
 */
package com.elrito.yachtquest.gameplay

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

class LocalGpsTrackCollector(
    private val model: GameMapViewModel,
) : FlowCollector<List<List<Double>>> {
    override suspend fun emit(value: List<List<Double>>) {
        val nowMs = System.currentTimeMillis()
        // This uses a separate timestamp, so the track and position throttles run independently of
        // each other.
        if (nowMs - model.lastGpsTrackMs < 500) return
        model.lastGpsTrackMs = nowMs
        model._state.update { it.copy(localGpsTrack = value) }
    }
}
