/*
 * Recalculation progress as done out of total, with a running flag; status defaults to "idle" and
 * error to null.
 */
package com.elrito.yachtquest.data.network.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RecalculateProgressDto(
    val running: Boolean,
    val done: Long,
    val total: Long,
    val status: String = "idle",
    val error: String? = null,
)
