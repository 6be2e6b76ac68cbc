/*
 * Lets a Boolean flow drive a pull-to-refresh indicator: each value collected into it starts a
 * refresh.
 */
package com.elrito.yachtquest.events.screens

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.pulltorefresh.PullToRefreshState

import kotlinx.coroutines.flow.FlowCollector

/**
 * Коллектор, стартующий pull-to-refresh на каждое значение, но уже идущий — не трогает.
 */
@OptIn(ExperimentalMaterial3Api::class)
internal class RefreshOnTrue(
    private val pullToRefreshState: PullToRefreshState,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // The value is not inspected, so a false emission triggers a refresh too.
        if (!pullToRefreshState.isRefreshing) {
            pullToRefreshState.startRefresh()
        }
    }
}
