/*
 * On each emission, marks the event finished in the shared map state, then ends the session.
 */
package com.elrito.yachtquest.gameplay

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

class EventFinishedCollector(
    private val model: GameMapViewModel,
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        model._state.update { it.copy(eventFinished = true) }
        model.endSession()
    }
}
