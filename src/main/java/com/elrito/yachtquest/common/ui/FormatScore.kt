/*
 * Shortens a score to whole thousands, millions or billions with a K, M or B suffix.
 */
package com.elrito.yachtquest.common.ui

object FormatScore {
    fun compact(score: Long): String {
        return when {
            // Integer division truncates rather than rounds, so 1_999_999 gives "1M"; negative
            // scores print unchanged.
            score >= 1_000_000_000L -> "${score / 1_000_000_000L}B"
            score >= 1_000_000L -> "${score / 1_000_000L}M"
            score >= 1_000L -> "${score / 1_000L}K"
            else -> score.toString()
        }
    }
}
