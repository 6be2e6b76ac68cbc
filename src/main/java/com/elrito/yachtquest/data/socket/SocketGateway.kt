package com.elrito.yachtquest.data.socket

import kotlinx.coroutines.flow.Flow

/**
 * The seam between the rest of the app and whatever produces the socket-shaped event
 * stream.
 */
interface SocketGateway {
    fun isConnected(): Boolean

    fun events(eventId: String): Flow<SocketEvent>

    /**
     * data is nullable, so an event may be sent without a payload.
     */
    fun emit(
        eventId: String,
        event: String,
        data: Any?,
    )

    fun disconnect()
}
