package com.elrito.yachtquest.gameplay

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

/**
 * Each emission replaces the local track alpha; no smoothing is applied here.
 */
class LocalTrackAlphaCollector(
    private val model: GameMapViewModel,
) : FlowCollector<Float> {
    override suspend fun emit(value: Float) {
        model._state.update { it.copy(localTrackAlpha = value) }
    }
}
