package com.elrito.yachtquest.gameplay

/**
 * Stateless singleton no-op; invoking it has no effect at all.
 */
internal object GameMapScreenLambda9 : () -> Unit {
    override fun invoke() {
    }
}
