package com.elrito.yachtquest.gameplay

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

class EventFinishingCollector(
    private val model: GameMapViewModel,
) : FlowCollector<Unit> {
    /**
     * Sets finishAnnounced to true; this collector never resets it.
     */
    override suspend fun emit(value: Unit) {
        model._state.update { it.copy(finishAnnounced = true) }
    }
}
