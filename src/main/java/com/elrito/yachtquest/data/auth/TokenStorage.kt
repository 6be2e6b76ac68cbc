/*
 * Each property reads and writes SharedPreferences directly with no cached copy, so a value set by
 * one caller, such as the refresh authenticator, is what the next getter returns. Every setter
 * commits on its own through apply(), and clear() empties the whole file.
 */
package com.elrito.yachtquest.data.auth

import android.content.Context
import android.content.SharedPreferences
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Сохранённая сессия: токены и данные пользователя в SharedPreferences, так что вход
 * переживает перезапуск приложения. Пишет [AuthRepository] после verify, токены обновляет
 * OkHttp-аутентификатор, [clear] — при выходе и принудительном разлогинивании.
 */
@Singleton
class TokenStorage @Inject constructor(
    @ApplicationContext context: Context,
) {
    private val prefs: SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * The HTTP client's interceptor reads this on every request. A null or blank value sends the
     * request without an Authorization header.
     */
    var accessToken: String?
        get() = prefs.getString(KEY_ACCESS_TOKEN, null)
        set(value) = put(KEY_ACCESS_TOKEN, value)

    var refreshToken: String?
        get() = prefs.getString(KEY_REFRESH_TOKEN, null)
        set(value) = put(KEY_REFRESH_TOKEN, value)

    var userId: String?
        get() = prefs.getString(KEY_USER_ID, null)
        set(value) = put(KEY_USER_ID, value)

    var userEmail: String?
        get() = prefs.getString(KEY_USER_EMAIL, null)
        set(value) = put(KEY_USER_EMAIL, value)

    /**
     * TokenStorageSessionInfo reads this and treats "admin" in any letter case as an admin.
     */
    var userRole: String?
        get() = prefs.getString(KEY_USER_ROLE, null)
        set(value) = put(KEY_USER_ROLE, value)

    /** A session exists while an access token is stored. */
    val isLoggedIn: Boolean
        get() = !accessToken.isNullOrBlank()

    fun clear() {
        // Drops every key at once, so isLoggedIn turns false and every user field reads null.
        prefs.edit().clear().apply()
    }

    private fun put(key: String, value: String?) {
        // Assigning null removes the key, so the getter returns null again rather than a stored
        // empty string.
        prefs.edit().apply { if (value == null) remove(key) else putString(key, value) }.apply()
    }

    private companion object {
        const val PREFS_NAME = "yachtquest_session"
        const val KEY_ACCESS_TOKEN = "access_token"
        const val KEY_REFRESH_TOKEN = "refresh_token"
        const val KEY_USER_ID = "user_id"
        const val KEY_USER_EMAIL = "user_email"
        const val KEY_USER_ROLE = "user_role"
    }
}
