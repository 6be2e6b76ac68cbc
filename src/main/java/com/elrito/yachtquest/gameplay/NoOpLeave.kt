/*
 * A single shared no-argument callback; invoking it has no effect.
 */
package com.elrito.yachtquest.gameplay

internal object NoOpLeave : () -> Unit {
    override fun invoke() {
    }
}
