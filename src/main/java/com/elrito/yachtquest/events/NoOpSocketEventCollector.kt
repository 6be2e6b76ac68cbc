/*
 * Accepts each socket event and discards it, so a socket event flow can be collected with no
 * effect.
 */
package com.elrito.yachtquest.events

import com.elrito.yachtquest.data.socket.SocketEvent

import kotlinx.coroutines.flow.FlowCollector

internal object NoOpSocketEventCollector : FlowCollector<SocketEvent> {
    override suspend fun emit(value: SocketEvent) = Unit
}
