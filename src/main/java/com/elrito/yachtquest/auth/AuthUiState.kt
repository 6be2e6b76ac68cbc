/*
 * Immutable sign-in screen state; the defaults mean the email step, empty input, nothing loading
 * and no error.
 */
package com.elrito.yachtquest.auth

/**
 * Update it through copy() so each change produces a new state value.
 */
data class AuthUiState(
    val step: AuthStep = AuthStep.EnterEmail,
    val email: String = "",
    val code: String = "",
    val isLoading: Boolean = false,
    val errorMessage: String? = null,
    val gpsResult: GpsCheckResult? = null,
    val displayName: String? = null,
    val verifiedEmail: String? = null,
    val emailHistory: List<String> = emptyList(),
)
