/*
 * Team callback that ignores the given number and does nothing.
 */
package com.elrito.yachtquest.events.screens

internal object TeamAssignNoOp : (Int) -> Unit {
    override fun invoke(team: Int) {}
}
