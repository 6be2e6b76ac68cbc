/*
 * Request body carrying a token, with platform defaulting to "android" when not given.
 */
package com.elrito.yachtquest.data.network.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RegisterFcmTokenRequest(
    val token: String,
    val platform: String = "android",
)
