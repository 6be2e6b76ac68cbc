/*
 * Singleton zero-argument callback for toggling follow mode that does nothing.
 */
package com.elrito.yachtquest.gameplay

internal object NoOpToggleFollowMode : () -> Unit {
    override fun invoke() {
    }
}
