package com.elrito.yachtquest.gameplay

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

/**
 * Stores when the socket was lost; null (connected) clears any earlier value.
 */
class SocketLostSinceCollector(
    private val model: GameMapViewModel,
) : FlowCollector<Long?> {
    override suspend fun emit(value: Long?) {
        model._state.update { it.copy(socketLostSince = value) }
    }
}
