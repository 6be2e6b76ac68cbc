/*
 * Copies each simulator speed emission into the view model's state as simulatorSpeedKnots and
 * leaves every other state field as it was.
 */
package com.elrito.yachtquest.gameplay

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

class SimulatorSpeedCollector(
    private val model: GameMapViewModel,
) : FlowCollector<Int> {
    /**
     * Each emitted speed is stored as is.
     */
    override suspend fun emit(value: Int) {
        model._state.update { it.copy(simulatorSpeedKnots = value) }
    }
}
