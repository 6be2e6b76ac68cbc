/*
 * Copies each emitted connection flag into the map state's socketConnected field, replacing the
 * earlier value.
 */
package com.elrito.yachtquest.gameplay

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

class SocketConnectedCollector(
    private val model: GameMapViewModel,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        model._state.update { it.copy(socketConnected = value) }
    }
}
