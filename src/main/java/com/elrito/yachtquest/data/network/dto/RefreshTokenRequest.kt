package com.elrito.yachtquest.data.network.dto

import com.squareup.moshi.JsonClass

/** Body of `auth/refresh`; the reply is a [VerifyCodeResponse] with the new tokens. */
@JsonClass(generateAdapter = true)
data class RefreshTokenRequest(
    val refreshToken: String
)
