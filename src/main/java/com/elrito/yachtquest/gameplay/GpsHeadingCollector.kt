package com.elrito.yachtquest.gameplay

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

/**
 * Each emission replaces the heading; null clears any earlier value.
 */
class GpsHeadingCollector(
    private val model: GameMapViewModel,
) : FlowCollector<Double?> {
    override suspend fun emit(value: Double?) {
        model._state.update { it.copy(currentGpsHeading = value) }
    }
}
