/*
 * One participant's replay result: identity, display data, total, gained and lost counts, and a
 * simulator flag.
 */
package com.elrito.yachtquest.replay

data class ReplayResultEntry(
    val participantId: String,
    val userId: String,
    val displayName: String,
    val color: String,
    val total: Long,
    val gained: Long,
    val lost: Long,
    val simulator: Boolean = false,
)
