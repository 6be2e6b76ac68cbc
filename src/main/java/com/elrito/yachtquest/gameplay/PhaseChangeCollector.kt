package com.elrito.yachtquest.gameplay

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

class PhaseChangeCollector(
    private val model: GameMapViewModel,
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        val evt = model._state.value.event
        // With no current event the phase is dropped and no timer starts.
        if (evt != null) {
            val updated = evt.copy(state = value)
            model._state.update { s -> s.copy(event = updated) }
            // The timer gets the copy that holds the new phase.
            model.startLocalTimer(updated)
        }
    }
}
