package com.elrito.yachtquest.admin

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

/** Navigation icon for the top bar: back button. */
internal class NavigationIconContent(private val onBack: () -> Unit) {
    @Composable
    operator fun invoke() {
        // Clicks go straight to onBack; the icon content is one shared instance reused on every
        // recomposition.
        IconButton(
            onClick = onBack,
            content = AdminUsersTopBarSlots.backIcon,
        )
    }
}
