package com.elrito.yachtquest.gameplay

/**
 * Shared no-op callback; any index, including negative, is ignored.
 */
internal object GameMapContentLambda2 : (Int) -> Unit {
    override fun invoke(index: Int) {
    }
}
