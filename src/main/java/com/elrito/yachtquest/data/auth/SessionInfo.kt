package com.elrito.yachtquest.data.auth

/** Who is signed in, for screens that only need the identity and the role. */
interface SessionInfo {
    val userId: String?

    /** The signed-in user is an app admin. */
    val isAdmin: Boolean
}
