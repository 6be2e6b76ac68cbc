/*
 * Moshi-parsed pair of a created event's id and invite code.
 */
package com.elrito.yachtquest.data.network.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CreateEventResponse(
    val eventId: String,
    val inviteCode: String,
)
