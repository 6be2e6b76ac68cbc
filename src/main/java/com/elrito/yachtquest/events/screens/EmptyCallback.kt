/*
 * A singleton no-argument callback that does nothing when it is invoked.
 */
package com.elrito.yachtquest.events.screens

internal object EmptyCallback : () -> Unit {
    override fun invoke() {}
}
