package com.elrito.yachtquest.events.screens.components

/**
 * One stable, stateless instance, so using it never creates a new lambda.
 */
internal object CreateEventMapNoOp : () -> Unit {
    override fun invoke() = Unit
}
