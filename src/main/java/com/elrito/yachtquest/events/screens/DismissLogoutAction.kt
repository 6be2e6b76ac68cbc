/*
 * Closes the logout dialog by setting its shown flag to false, without logging out.
 */
package com.elrito.yachtquest.events.screens

import androidx.compose.runtime.MutableState

internal class DismissLogoutAction(
    private val showLogoutDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        setShowLogoutDialog(showLogoutDialog, false)
    }
}
