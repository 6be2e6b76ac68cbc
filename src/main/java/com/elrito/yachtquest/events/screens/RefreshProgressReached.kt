/*
 * Turns the pull-threshold check into a plain () -> Boolean predicate.
 */
package com.elrito.yachtquest.events.screens

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.pulltorefresh.PullToRefreshState

/**
 * Предикат «индикатор дотянут до порога» для `PullToRefreshState`.
 */
@OptIn(ExperimentalMaterial3Api::class)
internal class RefreshProgressReached(
    private val pullToRefreshState: PullToRefreshState,
) : () -> Boolean {
    /**
     * progress is the pull distance relative to the threshold, so a pull past the threshold (above
     * 1f) also counts.
     */
    override fun invoke(): Boolean =
        pullToRefreshState.progress >= 1f
}
