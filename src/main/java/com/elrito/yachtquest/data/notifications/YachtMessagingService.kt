/*
 * Receives Firebase Cloud Messaging events and turns them into token syncs and system
 * notifications. Each new registration token goes to FcmTokenRepository on a background IO scope.
 * Each incoming message becomes one notification. Its fields are read from the data payload first,
 * then from the notification payload, then from per-channel defaults. The chosen channel also sets
 * the priority.
 */
package com.elrito.yachtquest.data.notifications

import android.annotation.SuppressLint
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.content.getSystemService
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.elrito.yachtquest.MainActivity
import com.elrito.yachtquest.R
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

@AndroidEntryPoint
class YachtMessagingService : Hilt_YachtMessagingService() {

    private companion object {
        const val TAG = "YachtMessagingService"
    }

    @Inject
    lateinit var fcmTokenRepository: FcmTokenRepository

    /**
     * SupervisorJob keeps one failed token sync from cancelling the scope, so later onNewToken
     * calls can still launch.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun onNewToken(token: String) {
        // Only the first 12 characters of the token are logged.
        Log.i(TAG, "onNewToken received (${token.take(12)}...)")
        scope.launch {
            fcmTokenRepository.syncToken(token)
        }
    }

    override fun onMessageReceived(message: RemoteMessage) {
        Log.d(TAG, "onMessageReceived: data=${message.data.keys} notification=${message.notification != null}")

        // "type" wins over "channel"; for example, data {channel=event_finished} with no type
        // resolves to event_finished.
        val type = message.data["type"] ?: message.data["channel"]
        val channelId = resolveChannel(type)

        val title = message.data["title"]
            ?: message.notification?.title
            ?: defaultTitle(channelId)

        // An empty body is allowed; the notification then shows only its title.
        val body = message.data["body"]
            ?: message.notification?.body
            ?: ""

        showNotification(channelId, title, body)
    }

    /**
     * Unknown or null types fall back to proximity_warning, so a message with type "chat" is shown
     * on that channel with high priority.
     */
    private fun resolveChannel(type: String?): String = when (type) {
        "phase_transition" -> "phase_transition"
        "proximity_warning" -> "proximity_warning"
        "event_finished" -> "event_finished"
        else -> "proximity_warning"
    }

    private fun defaultTitle(channelId: String): String = when (channelId) {
        "proximity_warning" -> "Сближение"
        "phase_transition" -> "Событие"
        "event_finished" -> "Событие завершено"
        else -> "IT Yacht Games"
    }

    @SuppressLint("MissingPermission")
    private fun showNotification(channelId: String, title: String, body: String) {
        val intent = Intent(this, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        }
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification reuse one
        // PendingIntent, which brings MainActivity forward rather than stacking a new copy.
        val pendingIntent = PendingIntent.getActivity(
            this, 0, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
        val notification = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(title)
            .setContentText(body)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
            .setPriority(
                if (channelId == "proximity_warning") {
                    NotificationCompat.PRIORITY_HIGH
                } else {
                    NotificationCompat.PRIORITY_DEFAULT
                },
            )
            .build()
        // If the NotificationManager can't be obtained, the message is dropped without any
        // notification.
        val manager = getSystemService<NotificationManager>() ?: return
        // A random id keeps each notification from replacing an earlier one still on screen.
        manager.notify(Random.nextInt(), notification)
    }
}
