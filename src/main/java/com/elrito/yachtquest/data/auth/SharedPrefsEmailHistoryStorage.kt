/*
 * Keeps the address list as one JSON array string under a single preferences key. Each change
 * reads the whole list, rebuilds it and writes it back, so the ordering and case rules live in
 * addEmail alone.
 */
package com.elrito.yachtquest.data.auth

import android.content.Context
import org.json.JSONArray

/**
 * [EmailHistoryStorage] in SharedPreferences: the most recent address first, each address once
 * (compared without case), at most [MAX_EMAILS].
 */
class SharedPrefsEmailHistoryStorage(context: Context) : EmailHistoryStorage {
    private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    override fun addEmail(email: String) {
        val trimmed = email.trim()
        if (trimmed.isEmpty()) return
        // With [b@x, A@x] stored, adding " a@x " trims to "a@x", drops "A@x" and saves [a@x, b@x].
        // A sixth distinct address pushes the oldest one out.
        save((listOf(trimmed) + getEmails().filterNot { it.equals(trimmed, ignoreCase = true) }).take(MAX_EMAILS))
    }

    override fun getEmails(): List<String> {
        val raw = prefs.getString(KEY_EMAILS, null) ?: return emptyList()
        // A missing key or malformed JSON reads as an empty history instead of throwing.
        val array = runCatching { JSONArray(raw) }.getOrNull() ?: return emptyList()
        return List(array.length()) { array.optString(it) }.filter { it.isNotEmpty() }
    }

    override fun removeEmail(email: String) {
        // Unlike addEmail, this matches exactly, with case and without trimming.
        save(getEmails().filterNot { it == email })
    }

    private fun save(emails: List<String>) {
        prefs.edit().putString(KEY_EMAILS, JSONArray(emails).toString()).apply()
    }

    private companion object {
        const val PREFS_NAME = "yachtquest_email_history"
        const val KEY_EMAILS = "emails"
        const val MAX_EMAILS = 5
    }
}
