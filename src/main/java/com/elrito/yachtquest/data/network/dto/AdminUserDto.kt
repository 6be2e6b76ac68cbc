/*
 * Moshi-parsed user record with role, timestamps kept as raw strings, and nullable display name
 * and last login.
 */
package com.elrito.yachtquest.data.network.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AdminUserDto(
    val id: String,
    val email: String,
    val role: String,
    val displayName: String?,
    val createdAt: String,
    val lastLoginAt: String?,
    /** Whether the user is currently online. */
    val isOnline: Boolean,
)
