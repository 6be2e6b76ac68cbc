/*
 * Top-bar refresh button whose click asks the view model to reload the users list.
 */
package com.elrito.yachtquest.admin

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

/** Refresh action in the top bar. */
internal class RefreshActionContent(private val viewModel: AdminUsersViewModel) {
    @Composable
    operator fun RowScope.invoke() {
        // The click handler wraps the same viewModel, so each press calls loadUsers on it.
        IconButton(
            onClick = LoadUsersClick(viewModel),
            content = AdminUsersTopBarSlots.refreshIcon,
        )
    }
}
