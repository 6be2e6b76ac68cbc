/*
 * Provides a reusable composable clone icon for event cards, tinted with the theme's primary
 * color.
 */
package com.elrito.yachtquest.events.components

import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import com.elrito.yachtquest.R

/**
 * Callers invoke the lambda inside their own composition, for example as a button's icon slot.
 */
object EventCardIcons {
    // Icon for the "clone" action on an event card
    internal val cloneIcon: @Composable () -> Unit = {
        Icon(
            painterResource(R.drawable.ic_content_copy),
            "\u041a\u043b\u043e\u043d\u0438\u0440\u043e\u0432\u0430\u0442\u044c",
            tint = MaterialTheme.colorScheme.primary
        )
    }
}
