/*
 * JSON body for joining an event with an invite code and broadcast consent.
 */
package com.elrito.yachtquest.data.network.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class JoinEventRequest(
    val inviteCode: String,
    val broadcastConsent: Boolean,
    val displayName: String? = null,
)
