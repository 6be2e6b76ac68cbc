package com.elrito.yachtquest.gameplay

/**
 * Stateless singleton callback; both coordinates are ignored, so calls do nothing.
 */
internal object GameMapContentLambda1 : (Double, Double) -> Unit {
    override fun invoke(x: Double, y: Double) {
    }
}
