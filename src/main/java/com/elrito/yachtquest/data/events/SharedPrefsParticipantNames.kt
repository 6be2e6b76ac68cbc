/*
 * Saves each participant's display name as one string per user id in a private SharedPreferences
 * file, as the single injected implementation of ParticipantNames.
 */
package com.elrito.yachtquest.data.events

import android.content.Context
import android.content.SharedPreferences
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class SharedPrefsParticipantNames @Inject constructor(
    @ApplicationContext context: Context,
) : ParticipantNames {

    private val prefs: SharedPreferences = context.getSharedPreferences("participant_names", Context.MODE_PRIVATE)

    override fun put(userId: String, name: String) {
        val trimmed = name.trim()
        // A blank or whitespace-only name is dropped, so any name already stored for that user
        // stays.
        if (trimmed.isEmpty()) return
        prefs.edit().putString(userId, trimmed).apply()
    }

    override fun get(userId: String): String? = prefs.getString(userId, null)?.takeIf { it.isNotBlank() }
}
