/*
 * Holds results state; by default it is not loading or not-ready and has no rows, error or
 * finalization time.
 */
package com.elrito.yachtquest.results

import com.elrito.yachtquest.data.network.dto.EventResultRowDto

data class ResultsUiState(
    val eventId: String = "",
    val loading: Boolean = false,
    val rows: List<EventResultRowDto> = emptyList(),
    val finalizedAt: String? = null,
    val errorMessage: String? = null,
    val notReady: Boolean = false,
)
