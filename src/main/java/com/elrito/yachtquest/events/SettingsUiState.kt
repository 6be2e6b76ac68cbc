/*
 * Screen state holding the stored account details and the logout progress flags.
 */
package com.elrito.yachtquest.events

data class SettingsUiState(
    val email: String? = null,
    val role: String? = null,
    val loggingOut: Boolean = false,
    val loggedOut: Boolean = false
)
