package com.elrito.yachtquest.data.network.dto

import com.squareup.moshi.JsonClass

/** Reply of `auth/request-code`; only its success matters, so no field is read. */
@JsonClass(generateAdapter = true)
class RequestCodeResponse
