package com.elrito.yachtquest.gameplay

/**
 * Private singleton no-op; invoking it has no effect at all.
 */
private object GameSidebarLambda4 : () -> Unit {
    override fun invoke() {
    }
}
