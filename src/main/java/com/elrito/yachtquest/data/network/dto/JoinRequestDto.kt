/*
 * Decodes one join request record, where displayName, resolvedAt and userEmail may be null and
 * userEmail defaults to null when absent.
 */
package com.elrito.yachtquest.data.network.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class JoinRequestDto(
    val id: String,
    val eventId: String,
    val userId: String,
    val displayName: String?,
    val status: String,
    val createdAt: String,
    val resolvedAt: String?,
    val userEmail: String? = null,
)
