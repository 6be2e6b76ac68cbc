package com.elrito.yachtquest.gameplay

/**
 * Stateless singleton; the given value is ignored, so calls do nothing.
 */
internal object GameSidebarLambda1 : (Int) -> Unit {
    override fun invoke(it: Int) {
    }
}
