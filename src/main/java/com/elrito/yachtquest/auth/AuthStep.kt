/*
 * Values held in AuthUiState.step; a fresh AuthUiState starts at EnterEmail.
 */
package com.elrito.yachtquest.auth

/**
 * Stufen des Login-Flows.
 */
enum class AuthStep {
    EnterEmail,
    EnterCode,
    GpsCheck,
    IncompatibleDevice,
    Ready,
}
