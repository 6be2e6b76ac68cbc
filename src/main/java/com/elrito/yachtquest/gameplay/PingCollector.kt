/*
 * Copies each emitted ping into the map state; a null value is stored as is and clears the earlier
 * one.
 */
package com.elrito.yachtquest.gameplay

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

class PingCollector(
    private val model: GameMapViewModel,
) : FlowCollector<Long?> {
    override suspend fun emit(value: Long?) {
        model._state.update { it.copy(pingMs = value) }
    }
}
