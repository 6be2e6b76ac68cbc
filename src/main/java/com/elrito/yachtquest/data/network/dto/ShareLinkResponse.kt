/*
 * Moshi-decoded response holding a share token, its URL and an expiry kept as plain text.
 */
package com.elrito.yachtquest.data.network.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ShareLinkResponse(val shareToken: String, val shareUrl: String, val expiresAt: String)
