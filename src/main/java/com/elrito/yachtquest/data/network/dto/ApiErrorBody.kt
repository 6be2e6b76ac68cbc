package com.elrito.yachtquest.data.network.dto

import com.squareup.moshi.JsonClass

/**
 * Shape of the API's error payload.
 */
@JsonClass(generateAdapter = true)
data class ApiErrorBody(
    val code: String?,
    val message: String?,
    /** Seconds to wait before retrying, when the API provides it. */
    val retryAfterSec: Int? = null,
)
