/*
 * A shared singleton action whose invoke returns without doing anything.
 */
package com.elrito.yachtquest.events.screens

internal object EmptyAction : () -> Unit {
    override fun invoke() {}
}
