package com.elrito.yachtquest.data.auth

import javax.inject.Inject

/** [SessionInfo] read live from the stored session, so a new sign-in is seen at once. */
class TokenStorageSessionInfo @Inject constructor(
    private val tokenStorage: TokenStorage,
) : SessionInfo {
    override val userId: String?
        get() = tokenStorage.userId

    override val isAdmin: Boolean
        get() = tokenStorage.userRole.equals(ADMIN_ROLE, ignoreCase = true)

    private companion object {
        const val ADMIN_ROLE = "admin"
    }
}
