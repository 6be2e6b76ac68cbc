/*
 * JSON model of one participant; team and lastGpsAgoSec become null, and simulator and online
 * become false, when their keys are absent.
 */
package com.elrito.yachtquest.data.network.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ParticipantDto(
    val id: String,
    val userId: String,
    val displayName: String,
    val color: String,
    val team: Int? = null,
    val status: String,
    val simulator: Boolean = false,
    val joinedAt: String,
    val online: Boolean = false,
    val lastGpsAgoSec: Int? = null,
)
