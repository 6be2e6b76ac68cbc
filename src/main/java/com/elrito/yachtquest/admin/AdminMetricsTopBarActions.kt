/*
 * Renders a refresh icon button for a top bar's action row, wired to reload metrics on the given
 * view model.
 */
package com.elrito.yachtquest.admin

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

class AdminMetricsTopBarActions(
    private val viewModel: AdminMetricsViewModel,
) {
    @Composable
    fun RowScope.Content() {
        // loadMetrics ignores this click while the view model's loading flag is set.
        IconButton(onClick = { viewModel.loadMetrics() }) {
            Icon(Icons.Filled.Refresh, contentDescription = null)
        }
    }
}
