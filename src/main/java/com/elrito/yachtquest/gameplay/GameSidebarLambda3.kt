package com.elrito.yachtquest.gameplay

/**
 * Private singleton no-op; invoking it has no effect at all.
 */
internal object GameSidebarLambda3 : () -> Unit {
    override fun invoke() {
    }
}
