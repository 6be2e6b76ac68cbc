package com.elrito.yachtquest.data.notifications

import android.util.Log
import com.google.firebase.messaging.FirebaseMessaging
import com.elrito.yachtquest.data.auth.TokenStorage
import com.elrito.yachtquest.data.network.UsersApi
import com.elrito.yachtquest.data.network.dto.RegisterFcmTokenRequest
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Acquires the device's FCM token from `firebase-messaging` and registers
 * it with the backend.
 *
 *  - [syncToken] — uploads the given token, or the **current** FCM device
 *    token when none is given.
 *
 *  - [deleteToken] — deletes the backend record for the current FCM
 *    device token.
 *
 * Both silently no-op when:
 *  - the user isn't logged in (no access token), or
 *  - the FCM token can't be obtained (e.g. google-services.json is
 *    missing).
 *
 * Errors are logged but never propagated.
 */
@Singleton
class FcmTokenRepository @Inject constructor(
    private val usersApi: UsersApi,
    private val tokens: TokenStorage,
) {

    /**
     * Requires a logged-in user, so no Firebase lookup happens while logged out.
     */
    suspend fun syncToken(explicitToken: String? = null) {
        if (tokens.accessToken.isNullOrBlank()) {
            Log.d(TAG, "syncToken skipped: user not logged in")
            return
        }
        // A caller-supplied token wins; otherwise the current Firebase token is fetched, and if
        // that fails nothing is uploaded.
        val token = explicitToken ?: fetchTokenSafely() ?: return

        try {
            usersApi.registerFcmToken(
                RegisterFcmTokenRequest(token = token)
            )
            // Only the first 12 characters are logged, so the full token never reaches logcat.
            Log.i(TAG, "FCM token synced (${token.take(12)}...)")
        } catch (e: Exception) {
            Log.w(TAG, "FCM token sync failed", e)
        }
    }

    suspend fun deleteToken() {
        // The backend record is keyed by the current token, so without it there is nothing to
        // address.
        val token = fetchTokenSafely() ?: return
        if (tokens.accessToken.isNullOrBlank()) return
        try {
            usersApi.deleteFcmToken(token)
            Log.i(TAG, "FCM token deleted on backend")
        } catch (e: Exception) {
            Log.w(TAG, "FCM token delete failed", e)
        }
        // Only the backend record is deleted; the Firebase token itself is kept.
    }

    /**
     * Returns the current FCM token, or null on any error (no
     * google-services.json, Firebase init failure, network).
     */
    private suspend fun fetchTokenSafely(): String? = try {
        // Any failure becomes null, which is how callers tell "no token" apart from a token.
        awaitFirebaseToken()
    } catch (e: Exception) {
        Log.w(TAG, "FirebaseMessaging.getToken() failed (no google-services.json?)", e)
        null
    }

    /** Wraps the Firebase Task-based API in a coroutine. */
    private suspend fun awaitFirebaseToken(): String = suspendCancellableCoroutine { cont ->
        FirebaseMessaging.getInstance().token
            .addOnSuccessListener { token -> cont.resume(token) }
            .addOnFailureListener { e -> cont.resumeWithException(e) }
    }

    private companion object {
        const val TAG = "FcmTokenRepository"
    }
}
