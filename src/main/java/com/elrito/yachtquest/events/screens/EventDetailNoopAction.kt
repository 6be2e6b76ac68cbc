package com.elrito.yachtquest.events.screens

/**
 * One shared do-nothing callback; every caller gets the same instance.
 */
internal object EventDetailNoopAction : () -> Unit {
    override fun invoke() = Unit
}
