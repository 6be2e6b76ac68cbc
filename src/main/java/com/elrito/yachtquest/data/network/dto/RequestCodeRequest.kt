package com.elrito.yachtquest.data.network.dto

import com.squareup.moshi.JsonClass

/** Body of `auth/request-code`: the normalized address that gets the code. */
@JsonClass(generateAdapter = true)
data class RequestCodeRequest(
    val email: String
)
