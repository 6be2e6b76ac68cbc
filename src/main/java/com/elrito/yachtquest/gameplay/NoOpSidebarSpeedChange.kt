/*
 * Singleton sidebar speed callback that ignores the knots value it receives.
 */
package com.elrito.yachtquest.gameplay

internal object NoOpSidebarSpeedChange : (Int) -> Unit {
    override fun invoke(knots: Int) {
    }
}
