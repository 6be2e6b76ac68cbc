/*
 * Snapshot of the users screen: fetched user list, first-load spinner flag and error message.
 */
package com.elrito.yachtquest.admin

import com.elrito.yachtquest.data.network.dto.AdminUserDto

data class AdminUsersUiState(
    val users: List<AdminUserDto> = emptyList(),
    val loading: Boolean = false,
    val error: String? = null,
)
