package com.elrito.yachtquest.gameplay

/**
 * Shared no-op callback; any speed is ignored.
 */
internal object NoOpSpeedChange : (Int) -> Unit {
    override fun invoke(knots: Int) {
    }
}
