/*
 * A shared zero-argument callback that does nothing when invoked.
 */
package com.elrito.yachtquest.events.screens.components

internal object DismissFocusNoOp : () -> Unit {
    override fun invoke() = Unit
}
