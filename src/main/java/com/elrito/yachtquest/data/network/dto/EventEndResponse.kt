/*
 * Moshi-parsed single field holding the event's end time as a string.
 */
package com.elrito.yachtquest.data.network.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class EventEndResponse(val endsAt: String)
