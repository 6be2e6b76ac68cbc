/*
 * Snapshot of the metrics screen: fetched response, first-load spinner flag and error message.
 */
package com.elrito.yachtquest.admin

import com.elrito.yachtquest.data.network.dto.AdminMetricsResponse

data class AdminMetricsUiState(
    val data: AdminMetricsResponse? = null,
    val loading: Boolean = false,
    val error: String? = null,
)
