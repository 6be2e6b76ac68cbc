package com.elrito.yachtquest.data.socket

/** Wire-framework-agnostic event types emitted by [SocketGateway]. */
sealed interface SocketEvent {
    /**
     * Every variant carries its event id, so a shared stream can be filtered per event without
     * matching on the variant.
     */
    val eventId: String

    /**
     * Value equality: repeated Connected signals for one id compare equal.
     */
    data class Connected(override val eventId: String) : SocketEvent

    data class Disconnected(
        override val eventId: String,
        val reason: String?,
    ) : SocketEvent

    data class ConnectError(
        override val eventId: String,
        val message: String,
    ) : SocketEvent

    data class ForceLogout(
        override val eventId: String,
        val reason: String?,
    ) : SocketEvent

    /**
     * phase stays a plain string; no set of valid phases is enforced here.
     */
    data class PhaseTransition(
        override val eventId: String,
        val phase: String,
    ) : SocketEvent

    /** The event is finishing; [finishAtIso] is the optional ISO finish time. */
    data class EventFinishing(
        override val eventId: String,
        val finishAtIso: String?,
    ) : SocketEvent

    /** The event has finished. */
    data class EventFinished(override val eventId: String) : SocketEvent

    /** Heartbeat result with the measured round-trip time. */
    data class Pong(
        override val eventId: String,
        val rttMs: Long,
    ) : SocketEvent

    /** Raw inbound state payload. */
    data class StateUpdate(
        override val eventId: String,
        val rawPayload: String,
    ) : SocketEvent

    /** A named event forwarded with its raw, uninterpreted payload. */
    data class RawNamedEvent(
        override val eventId: String,
        val name: String,
        val rawPayload: String,
    ) : SocketEvent
}
