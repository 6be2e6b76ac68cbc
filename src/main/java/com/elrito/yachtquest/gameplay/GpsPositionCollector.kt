/*
 * Writes the GPS position into the map state, at most once per 500 ms, and advances the centring
 * trigger only while follow mode is on.
 */
package com.elrito.yachtquest.gameplay

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

class GpsPositionCollector(
    private val model: GameMapViewModel,
) : FlowCollector<List<Double>?> {
    override suspend fun emit(value: List<Double>?) {
        val nowMs = System.currentTimeMillis()
        // A skipped emission is dropped, not held for later: one arriving 300 ms after the last
        // accepted update never reaches the state.
        if (nowMs - model.lastGpsPosMs < 500) return
        model.lastGpsPosMs = nowMs
        model._state.update { s ->
            s.copy(
                currentGpsPosition = value,
                centerOnGpsTrigger = if (s.followMode) s.centerOnGpsTrigger + 1L else s.centerOnGpsTrigger,
            )
        }
    }
}
