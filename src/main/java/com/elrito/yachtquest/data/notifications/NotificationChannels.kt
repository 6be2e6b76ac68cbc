package com.elrito.yachtquest.data.notifications

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.media.AudioAttributes
import android.media.RingtoneManager
import androidx.core.content.ContextCompat

/**
 * Notification channel IDs and their registration.
 *
 * Three channels:
 *  - [PROXIMITY_WARNING] - vibrate + sound. A player came within 50 m of
 *    another participant.
 *  - [PHASE_TRANSITION] - silent "FYI". Event phase changed
 *    (preparation → game, game → finished).
 *  - [EVENT_FINISHED] - the event finished, results are available.
 */
object NotificationChannels {
    const val PROXIMITY_WARNING = "proximity_warning"
    const val PHASE_TRANSITION = "phase_transition"
    const val EVENT_FINISHED = "event_finished"

    /**
     * Same ID as PROXIMITY_WARNING, so no separate channel is registered for it.
     */
    const val DEFAULT_FALLBACK = PROXIMITY_WARNING

    /**
     * Safe to call repeatedly — Android keeps a single channel per ID.
     */
    fun ensureCreated(context: Context) {
        val mgr = ContextCompat.getSystemService(context, NotificationManager::class.java)
            ?: return

        val defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val mainAttrs = AudioAttributes.Builder()
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .setUsage(AudioAttributes.USAGE_NOTIFICATION_EVENT)
            .build()

        val proximity = NotificationChannel(
            PROXIMITY_WARNING,
            "Предупреждение о сближении",
            NotificationManager.IMPORTANCE_HIGH,
        ).apply {
            description = "Игрок подошёл ближе 50 м к другому участнику"
            enableVibration(true)
            // Alternating off/on milliseconds: start at once, buzz 300, pause 200, buzz 300, about
            // 800 ms in all.
            vibrationPattern = longArrayOf(0, 300, 200, 300)
            setSound(defaultSound, mainAttrs)
            setShowBadge(true)
        }

        val phase = NotificationChannel(
            PHASE_TRANSITION,
            "Смена фазы события",
            NotificationManager.IMPORTANCE_DEFAULT,
        ).apply {
            description = "Подготовка → Игра, Игра → Завершено"
            enableVibration(false)
            // Needed because IMPORTANCE_DEFAULT otherwise plays the default notification sound.
            setSound(null, null) // silent FYI
        }

        val finished = NotificationChannel(
            EVENT_FINISHED,
            "Событие завершено",
            NotificationManager.IMPORTANCE_DEFAULT,
        ).apply {
            description = "Игра закончена, результаты доступны"
            // No setSound here, so this channel keeps the system's default notification sound.
            enableVibration(false)
        }

        // Android fixes a channel's sound, vibration and importance once it exists; re-running
        // this updates only names and descriptions, so changed settings need a new channel ID.
        mgr.createNotificationChannels(listOf(proximity, phase, finished))
    }
}
