/*
 * Runs as a foreground service for one event id at a time and drains the shared GPS buffer for
 * that id to the server. A start intent sets the id, posts the notification and launches two
 * coroutines: one flushes whenever the network observer reports Online, and the other flushes
 * every SimulatorConfig.TICK_INTERVAL_MS. Each flush uploads batches and acknowledges only the
 * points the server confirmed. A short acknowledgement hands the rest to GpsSyncWorker once per
 * shortfall. Stopping, task removal and destruction cancel both coroutines, schedule the worker
 * for any current id and clear the id.
 */
package com.elrito.yachtquest.gameplay.simulator

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import android.util.Log
import androidx.core.app.NotificationCompat
import com.elrito.yachtquest.MainActivity
import com.elrito.yachtquest.data.location.GpsPointUploader
import com.elrito.yachtquest.data.location.GpsSyncWorker
import com.elrito.yachtquest.data.location.NetworkObserver
import com.elrito.yachtquest.data.location.NetworkState
import com.elrito.yachtquest.data.location.PendingGpsBuffer
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * Vordergrund-Dienst für Simulator-Teilnehmer. Die Punkte erzeugt [SimulatorEngine]
 * (gestartet über GameEventRelay.setSimulatorMode) und legt sie in den [PendingGpsBuffer];
 * dieser Dienst hält den Prozess im Vordergrund und lädt den Puffer wie
 * ForegroundLocationService hoch, nur ohne eigene Standort-Updates.
 */
@AndroidEntryPoint
class SimulatorForegroundService : Hilt_SimulatorForegroundService() {

    @Inject lateinit var buffer: PendingGpsBuffer
    @Inject lateinit var uploader: GpsPointUploader
    @Inject lateinit var networkObserver: NetworkObserver

    /**
     * SupervisorJob keeps a failure in one loop from cancelling the other; the scope itself is
     * cancelled only in onDestroy.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /**
     * Blank means no active event, and both flush loops skip their work while it is blank.
     */
    private var eventId: String = ""
    private var flushJob: Job? = null
    private var networkJob: Job? = null
    // Gesetzt, sobald ein fehlgeschlagener Upload den Rest an GpsSyncWorker übergeben hat.
    private var syncScheduled = false

    override fun onCreate() {
        super.onCreate()
        // The channel has to exist before startForegroundWithType posts its notification on it.
        ensureChannel()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            // Ein Sticky-Neustart liefert ein null-Intent ohne eventId; der Dienst beendet sich dann.
            ACTION_START, null -> {
                // A missing intent or a missing extra becomes a blank id, which the check below
                // rejects.
                val newEventId = intent?.getStringExtra(EXTRA_EVENT_ID).orEmpty()
                Log.d(TAG, "onStartCommand ACTION_START newEventId=$newEventId")
                if (newEventId.isBlank()) {
                    // stopSelf(startId) stops the service only if no newer start request has
                    // arrived since this one.
                    stopSelf(startId)
                    return START_NOT_STICKY
                }
                // A repeated start replaces the id, and startNetworkFlush then cancels and
                // relaunches both loops, so at most one of each runs.
                eventId = newEventId
                startForegroundWithType()
                startNetworkFlush()
            }

            ACTION_STOP -> {
                stopFlushing()
                stopSelf()
                return START_NOT_STICKY
            }
        }
        // Unknown actions also end here, keeping the service sticky without changing its state.
        return START_STICKY
    }

    private fun startForegroundWithType() {
        val notification = buildNotification()
        // The overload that takes a foreground-service type exists only from Android Q (API 29);
        // older versions use the two-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION)
        } else {
            startForeground(NOTIFICATION_ID, notification)
        }
    }

    private fun startNetworkFlush() {
        networkJob?.cancel()
        networkJob = scope.launch {
            // collectLatest cancels a flush still running for an older network state as soon as a
            // new state arrives.
            networkObserver.observe().collectLatest { state ->
                if (state == NetworkState.Online && eventId.isNotBlank()) flushBuffer()
            }
        }
        // Jede Sekunde, unabhängig vom Netzstatus, damit keine Punkte liegen bleiben.
        flushJob?.cancel()
        // The loop runs until flushJob is cancelled, and its first flush comes one interval after
        // the start.
        flushJob = scope.launch {
            while (true) {
                delay(SimulatorConfig.TICK_INTERVAL_MS)
                if (eventId.isNotBlank()) flushBuffer()
            }
        }
    }

    /** Stapelweise hochladen; bei keiner oder nur teilweiser Bestätigung wartet der Rest. */
    private suspend fun flushBuffer() {
        // Snapshot of the id, so that a stop clearing eventId mid-flush does not change which
        // event the rest of this pass uploads.
        val current = eventId
        if (current.isBlank()) return
        while (true) {
            val batch = buffer.take(current)
            if (batch.isEmpty()) {
                // The buffer is drained, so the flag is reset and the next shortfall schedules the
                // worker again.
                syncScheduled = false
                break
            }
            val ack = uploader.upload(eventId = current, batch = batch)
            Log.d(TAG, "flushBuffer ack=${ack.size} of ${batch.size}")
            // Example: 50 points are sent and 30 are acknowledged. The worker is scheduled once,
            // the 30 are acked, and the loop stops, so the remaining 20 wait for the next flush or
            // for the worker.
            if (ack.size < batch.size && !syncScheduled) {
                GpsSyncWorker.schedule(applicationContext, current)
                syncScheduled = true
            }
            // With nothing acknowledged there is nothing to remove, so the loop stops instead of
            // taking another batch at once.
            if (ack.isEmpty()) break
            buffer.ack(ack)
            if (ack.size < batch.size) break
        }
    }

    private fun stopFlushing() {
        networkJob?.cancel()
        networkJob = null
        flushJob?.cancel()
        flushJob = null
        // Was noch im Puffer liegt, lädt der Retry-Worker hoch.
        if (eventId.isNotBlank()) GpsSyncWorker.schedule(applicationContext, eventId)
        // Reset so that the next start can schedule the worker again on its first shortfall.
        syncScheduled = false
        // Once the id is blank, any flush pass that still starts returns without uploading.
        eventId = ""
    }

    override fun onDestroy() {
        stopFlushing()
        // Cancelling the scope ends every coroutine launched in it, including a flush still in
        // progress.
        scope.cancel()
        super.onDestroy()
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        // When the app's task is swiped away, uploads and the service end, and whatever is still
        // buffered is left to GpsSyncWorker.
        stopFlushing()
        stopSelf()
        super.onTaskRemoved(rootIntent)
    }

    /**
     * Returning null means the service cannot be bound; clients reach it only through start and
     * stop intents.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    private fun ensureChannel() {
        val nm = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // If the channel already exists, it is left as it is.
        if (nm.getNotificationChannel(CHANNEL_ID) != null) return
        val channel = NotificationChannel(CHANNEL_ID, "Симулятор", NotificationManager.IMPORTANCE_LOW).apply {
            description = "Уведомление симулятора яхты YachtQuest"
            setShowBadge(false)
        }
        nm.createNotificationChannel(channel)
    }

    private fun buildNotification(): Notification {
        val intent = Intent(this, MainActivity::class.java)
        // SINGLE_TOP reuses MainActivity when it is already on top instead of stacking a new copy.
        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        val pendingIntent = PendingIntent.getActivity(
            this,
            0,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        // FOREGROUND_SERVICE_IMMEDIATE shows the notification right away instead of letting the
        // system defer it.
        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.ic_menu_compass)
            .setContentTitle("IT Yacht Games идёт")
            .setContentText("Симулятор яхты активен")
            .setOngoing(true)
            .setSilent(true)
            .setForegroundServiceBehavior(NotificationCompat.FOREGROUND_SERVICE_IMMEDIATE)
            .setContentIntent(pendingIntent)
            .build()
    }

    companion object {
        private const val TAG = "SimulatorService"
        private const val CHANNEL_ID = "simulator_tracking"
        private const val NOTIFICATION_ID = 1002

        const val ACTION_START = "com.elrito.yachtquest.action.START_SIMULATOR"
        const val ACTION_STOP = "com.elrito.yachtquest.action.STOP_SIMULATOR"

        const val EXTRA_EVENT_ID = "eventId"

        fun start(context: Context, eventId: String) {
            val intent = Intent(context, SimulatorForegroundService::class.java).apply {
                action = ACTION_START
                putExtra(EXTRA_EVENT_ID, eventId)
            }
            // startForegroundService obliges the service to call startForeground soon after it
            // starts; the ACTION_START path does so unless the id is blank.
            context.startForegroundService(intent)
        }

        fun stop(context: Context) {
            val intent = Intent(context, SimulatorForegroundService::class.java).apply {
                action = ACTION_STOP
            }
            // Stopping is sent as an intent rather than through stopService, so onStartCommand can
            // cancel the loops and schedule the worker before stopSelf.
            context.startService(intent)
        }
    }
}
