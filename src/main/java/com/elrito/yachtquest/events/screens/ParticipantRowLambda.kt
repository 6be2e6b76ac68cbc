package com.elrito.yachtquest.events.screens

/**
 * No-op callback; the Int argument is ignored and nothing happens.
 */
internal object ParticipantRowLambda : (Int) -> Unit {
    override fun invoke(p1: Int) {}
}
