/*
 * Decodes finalized event results; a missing rows key yields an empty list.
 */
package com.elrito.yachtquest.data.network.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class EventResultsDto(
    val finalizedAt: String,
    val rows: List<EventResultRowDto> = emptyList(),
)
