/*
 * Reply to token registration, carrying only the ok flag.
 */
package com.elrito.yachtquest.data.network.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RegisterFcmTokenResponse(
    val ok: Boolean,
)
