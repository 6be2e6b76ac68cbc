/*
 * Replay speed choices. The label renders the multiplier, so X4 gives "4x".
 */
package com.elrito.yachtquest.replay

enum class ReplaySpeed(val multiplier: Int) {
    X1(1),
    X2(2),
    X4(4);

    fun label(): String = "${multiplier}x"
}
