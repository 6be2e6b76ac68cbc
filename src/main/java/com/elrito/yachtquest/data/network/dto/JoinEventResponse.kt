/*
 * Decodes a join reply whose three string fields are all required.
 */
package com.elrito.yachtquest.data.network.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class JoinEventResponse(val participantId: String, val displayName: String, val color: String)
