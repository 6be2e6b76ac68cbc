/*
 * Closes the logout dialog and then calls the view model's logout.
 */
package com.elrito.yachtquest.events.screens

import androidx.compose.runtime.MutableState
import com.elrito.yachtquest.events.EventListViewModel

internal class LogoutAction(
    private val viewModel: EventListViewModel,
    private val showLogoutDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // The flag is cleared before logout runs, so the dialog closes even if logout throws.
        setShowLogoutDialog(showLogoutDialog, false)
        viewModel.logout()
    }
}
