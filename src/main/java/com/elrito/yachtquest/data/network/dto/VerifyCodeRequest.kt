/*
 * Request body pairing an email with a code; both fields are required.
 */
package com.elrito.yachtquest.data.network.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class VerifyCodeRequest(
    val email: String,
    val code: String
)
