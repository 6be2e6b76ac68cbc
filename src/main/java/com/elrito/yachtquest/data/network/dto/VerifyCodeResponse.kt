/*
 * Response carrying an access token, a refresh token and a nested UserDto, all required.
 */
package com.elrito.yachtquest.data.network.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class VerifyCodeResponse(
    val accessToken: String,
    val refreshToken: String,
    val user: UserDto
)
