/*
 * Request body holding endsAt as a string, or null when not given.
 */
package com.elrito.yachtquest.data.network.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UpdateEventEndRequest(
    val endsAt: String? = null
)
