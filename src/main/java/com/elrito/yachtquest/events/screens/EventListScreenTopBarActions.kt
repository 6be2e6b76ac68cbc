/*
 * Builds the trailing actions of the event list top bar: an icon button that opens an overflow
 * menu, and a logout text button. Every click only writes to a MutableState flag passed in or
 * calls a passed callback, so the owner of those flags decides what follows. Which menu entries
 * appear, and the logout button's label and enabled state, are read from the shared UI state
 * during composition, so changes to that state recompose these actions.
 */
package com.elrito.yachtquest.events.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

import com.elrito.yachtquest.events.EventListUiState

@Suppress(
    "ComposeUnstableCallbackExpression",
    "ComposeMultipleContentEmitters",
)
internal class EventListScreenTopBarActions(
    private val menuExpanded: MutableState<Boolean>,
    private val onAdminUsersClick: () -> Unit,
    private val onAdminMetricsClick: () -> Unit,
    private val onSettingsClick: () -> Unit,
    private val state: State<EventListUiState>,
    private val showLogoutDialog: MutableState<Boolean>,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(
        scope: RowScope,
    ): Unit =
        with(scope) {
            // Opening only sets the flag that the DropdownMenu below reads as its expanded value.
            IconButton(
                onClick = { menuExpanded.value = true },
                content = EventListMenuContent.menuButtonIcon,
            )
            // A dismiss request, such as a tap outside the menu, clears the same flag.
            DropdownMenu(
                expanded = menuExpanded.value,
                onDismissRequest = { menuExpanded.value = false },
            ) {
                // Admin entries are only offered to users who may create events
                if (state.value.canCreateEvent) {
                    // Each item clears the flag before calling its callback, so the menu closes
                    // whatever the callback does.
                    DropdownMenuItem(
                        text = EventListMenuContent.adminUsersText,
                        onClick = {
                            menuExpanded.value = false
                            onAdminUsersClick()
                        },
                    )
                    DropdownMenuItem(
                        text = EventListMenuContent.adminMetricsText,
                        onClick = {
                            menuExpanded.value = false
                            onAdminMetricsClick()
                        },
                    )
                }
                DropdownMenuItem(
                    text = EventListMenuContent.settingsText,
                    onClick = {
                        menuExpanded.value = false
                        onSettingsClick()
                    },
                )
            }
            // Disabled while loggingOut is true, so the logout dialog flag cannot be set again
            // while a logout is running.
            TextButton(
                onClick = { showLogoutDialog.value = true },
                modifier = Modifier.testTag("events_logout_button"),
                enabled = !state.value.loggingOut,
            ) {
                // Shows an in-progress label while logging out, and the plain logout label
                // otherwise.
                Text(
                    text = if (state.value.loggingOut) "Выходим…" else "Выйти",
                )
            }
        }
}
