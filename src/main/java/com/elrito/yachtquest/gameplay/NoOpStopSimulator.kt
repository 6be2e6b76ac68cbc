/*
 * A single shared no-argument callback whose invoke body is empty.
 */
package com.elrito.yachtquest.gameplay

internal object NoOpStopSimulator : () -> Unit {
    override fun invoke() {
    }
}
