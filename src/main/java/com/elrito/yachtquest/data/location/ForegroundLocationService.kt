/*
 * Runs a foreground service that records GPS fixes for one event id at a time and sends them to a
 * server. Fixes arrive on the main looper about once a second and go through LocationFilter.
 * Accepted fixes are written to PendingGpsBuffer. Two coroutines drain that buffer through
 * GpsPointUploader: one runs when the network observer reports Online, the other polls every
 * second. A shared mutex makes them run one at a time. Points that fail to upload are handed to
 * GpsSyncWorker, and stopping always schedules that worker for the current event.
 */
package com.elrito.yachtquest.data.location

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
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.elrito.yachtquest.MainActivity
import com.elrito.yachtquest.data.local.PendingGpsPointEntity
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
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

@AndroidEntryPoint
class ForegroundLocationService : Hilt_ForegroundLocationService() {

    // 🔥 ИНЖЕКТЫ ЧЕРЕЗ Hilt
    @Inject lateinit var buffer: PendingGpsBuffer
    @Inject lateinit var uploader: GpsPointUploader
    @Inject lateinit var networkObserver: NetworkObserver

    private lateinit var fusedClient: FusedLocationProviderClient

    /**
     * SupervisorJob means one failed enqueue or flush coroutine does not cancel the others or the
     * two loops.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    /**
     * Holds state across fixes, so it is reset whenever the tracked event changes or tracking
     * stops.
     */
    private val filter = LocationFilter()

    /**
     * An empty value means not tracking. The callback, both loops and flushBuffer check it and do
     * nothing while it is blank.
     */
    private var eventId: String = ""
    private var flushJob: Job? = null
    private var networkJob: Job? = null
    // Set once a failed flush has handed the leftovers to GpsSyncWorker; cleared when the buffer drains.
    private var syncScheduled = false
    // The network and the poll loop both flush: one at a time, so no batch is uploaded twice.
    private val flushMutex = Mutex()

    /**
     * Runs on mainLooper, because that looper is passed to requestLocationUpdates.
     */
    private val locationCallback = object : LocationCallback() {

        override fun onLocationResult(result: LocationResult) {
            val location = result.lastLocation ?: return
            // Reads the event id once, so a fix is stored under the event that was active when it
            // arrived, even if start or stop changes eventId before the coroutine runs.
            val activeEventId = eventId
            if (activeEventId.isBlank()) return

            val accepted = filter.accept(
                location.latitude,
                location.longitude,
                location.accuracy
            )

            Log.d(
                "GPS_SERVICE",
                "GPS fix lat=${location.latitude} lon=${location.longitude} acc=${location.accuracy} accepted=$accepted"
            )

            if (accepted) {
                // The buffer work runs on Default in the service scope, not on the main looper.
                scope.launch {
                    // If the fix carries no time (0), the device clock is used instead. Speed and
                    // bearing are stored as null when the fix does not report them.
                    buffer.enqueue(
                        PendingGpsPointEntity(
                            eventId = activeEventId,
                            latitude = location.latitude,
                            longitude = location.longitude,
                            accuracyM = location.accuracy,
                            speedMps = if (location.hasSpeed()) location.speed else null,
                            bearingDeg = if (location.hasBearing()) location.bearing else null,
                            timestampMs = if (location.time > 0) location.time else System.currentTimeMillis()
                        )
                    )
                    val pending = buffer.count(activeEventId)
                    Log.d(
                        "GPS_SERVICE",
                        "buffer enqueued lat=${location.latitude} lon=${location.longitude} totalPending=$pending"
                    )
                }
            }
        }
    }

    override fun onCreate() {
        // Hilt injects buffer, uploader and networkObserver inside super.onCreate(), so this call
        // must come first.
        super.onCreate()
        fusedClient = LocationServices.getFusedLocationProviderClient(this)
        ensureChannel()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            // A missing action is handled as a start request
            ACTION_START, null -> {
                val newEventId = intent?.getStringExtra(EXTRA_EVENT_ID).orEmpty()
                Log.d("GPS_SERVICE", "onStartCommand ACTION_START newEventId=$newEventId")
                if (newEventId.isBlank()) {
                    stopSelf(startId)
                    return START_NOT_STICKY
                }
                // Sending the same event id again keeps the filter state. A new id resets it. In
                // both cases updates and flush jobs are restarted below.
                if (newEventId != eventId) {
                    eventId = newEventId
                    filter.reset()
                }
                // Must run on every successful start, because start() uses startForegroundService.
                startForegroundWithType()
                startLocationUpdates()
                startNetworkFlush()
            }

            ACTION_STOP -> {
                stopTracking()
                stopSelf()
                return START_NOT_STICKY
            }
        }

        return START_STICKY
    }

    private fun startForegroundWithType() {
        val notification = buildNotification()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(
                NOTIFICATION_ID,
                notification,
                ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION
            )
        } else {
            startForeground(NOTIFICATION_ID, notification)
        }
    }

    private fun startLocationUpdates() {
        val request = LocationRequest.Builder(
            Priority.PRIORITY_HIGH_ACCURACY,
            INTERVAL_MS
        )
            .setMinUpdateIntervalMillis(1_000L)
            .setWaitForAccurateLocation(false)
            .build()

        try {
            // Removing the callback first keeps repeated start commands from registering it twice.
            fusedClient.removeLocationUpdates(locationCallback)
            fusedClient.requestLocationUpdates(
                request,
                locationCallback,
                mainLooper
            )
        } catch (_: SecurityException) {
            stopSelf()
        }
    }

    private fun startNetworkFlush() {
        // Both jobs are cancelled before they are relaunched, so repeated start commands never
        // stack loops.
        networkJob?.cancel()
        networkJob = scope.launch {
            // collectLatest cancels a flush still running for the previous network state when a
            // new state arrives.
            networkObserver.observe().collectLatest { state ->
                if (state == NetworkState.Online && eventId.isNotBlank()) {
                    flushBuffer()
                }
            }
        }
        // поллинг чтобы добирать pending при любом состоянии сети
        flushJob?.cancel()
        // Drains the buffer every second whatever the network state, so points are not left
        // waiting for an Online event.
        flushJob = scope.launch {
            while (true) {
                delay(1_000L)
                if (eventId.isNotBlank()) flushBuffer()
            }
        }
    }

    /**
     * Uploads batches until take returns none or an upload is partial. Example: a batch of 50 with
     * 50 acked is acked and the next batch is taken. With 30 of 50 acked, the worker is scheduled
     * once, 30 are acked and the loop ends. With 0 acked, the worker is scheduled and nothing is
     * acked.
     */
    private suspend fun flushBuffer(): Unit = flushMutex.withLock {
        // Copies the id so every batch in this pass belongs to one event, even if eventId changes
        // mid-flush.
        val current = eventId
        if (current.isBlank()) return

        Log.d("GPS_SERVICE", "flushBuffer start pending=${buffer.count(current)}")

        while (true) {
            val batch = buffer.take(current)
            if (batch.isEmpty()) {
                // An empty buffer re-arms syncScheduled, so the next partial upload schedules the
                // worker again.
                syncScheduled = false
                break
            }

            Log.d(
                "GPS_SERVICE",
                "flushBuffer batch=${batch.size} first=${batch.firstOrNull()?.let { "${it.latitude},${it.longitude} id=${it.id} acked=${it.acked}" }}"
            )

            val ack = uploader.upload(
                eventId = current,
                batch = batch
            )

            Log.d("GPS_SERVICE", "flushBuffer ack=${ack.size} of ${batch.size}")

            // Points left unsent: the worker retries them with backoff even if this service dies.
            if (ack.size < batch.size && !syncScheduled) {
                GpsSyncWorker.schedule(applicationContext, current)
                syncScheduled = true
            }

            // Nothing was accepted, so the loop stops instead of retrying the same batch at once.
            if (ack.isEmpty()) break

            buffer.ack(ack)

            if (ack.size < batch.size) break
        }

        Log.d("GPS_SERVICE", "flushBuffer done remaining=${buffer.count(current)}")
    }

    private fun stopTracking() {
        // Updates are removed first so no new fix arrives. The worker is scheduled while eventId
        // is still set, and only then is the id cleared.
        fusedClient.removeLocationUpdates(locationCallback)
        // Whatever the last flush left behind is uploaded by the retry worker.
        if (eventId.isNotBlank()) GpsSyncWorker.schedule(applicationContext, eventId)
        syncScheduled = false
        networkJob?.cancel()
        networkJob = null
        flushJob?.cancel()
        flushJob = null
        eventId = ""
        filter.reset()
    }

    override fun onDestroy() {
        stopTracking()
        // Cancelling the scope also drops enqueue coroutines that have not finished yet.
        scope.cancel()
        super.onDestroy()
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        // Task удалён пользователем (свайп из recents) — гасим трекинг и сервис.
        stopTracking()
        stopSelf()
        super.onTaskRemoved(rootIntent)
    }

    override fun onBind(intent: Intent?): IBinder? = null

    private fun ensureChannel() {
        val nm = getSystemService(NOTIFICATION_SERVICE) as NotificationManager

        // An existing channel is kept as it is, so later starts create nothing.
        if (nm.getNotificationChannel(CHANNEL_ID) != null) return

        val channel = NotificationChannel(
            CHANNEL_ID,
            "Игра идёт",
            NotificationManager.IMPORTANCE_LOW
        ).apply {
            description = "Уведомление активного матча YachtQuest"
            setShowBadge(false)
        }

        nm.createNotificationChannel(channel)
    }

    private fun buildNotification(): Notification {
        val intent = Intent(this, MainActivity::class.java)
        // SINGLE_TOP reuses MainActivity when it is already on top, instead of stacking a new
        // copy.
        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP

        val pendingIntent = PendingIntent.getActivity(
            this,
            0,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.ic_menu_mylocation)
            .setContentTitle("IT Yacht Games идёт")
            .setContentText("Передача GPS активна")
            .setOngoing(true)
            .setSilent(true)
            .setForegroundServiceBehavior(NotificationCompat.FOREGROUND_SERVICE_IMMEDIATE)
            .setContentIntent(pendingIntent)
            .build()
    }

    companion object {

        private const val CHANNEL_ID = "location_tracking"
        private const val NOTIFICATION_ID = 1001
        private const val INTERVAL_MS = 1_000L

        const val ACTION_START = "com.elrito.yachtquest.action.START_LOCATION"
        const val ACTION_STOP = "com.elrito.yachtquest.action.STOP_LOCATION"

        const val EXTRA_EVENT_ID = "eventId"

        fun start(context: Context, eventId: String) {
            Log.d("GPS_SERVICE", "start() called eventId=$eventId")

            val intent = Intent(context, ForegroundLocationService::class.java).apply {
                action = ACTION_START
                putExtra(EXTRA_EVENT_ID, eventId)
            }
            // startForegroundService requires the service to call startForeground soon, which
            // onStartCommand does for a non-blank id.
            context.startForegroundService(intent)
        }

        fun stop(context: Context) {
            val intent = Intent(context, ForegroundLocationService::class.java).apply {
                action = ACTION_STOP
            }
            // A plain startService is enough here, because the stop branch does not enter the
            // foreground.
            context.startService(intent)
        }
    }
}
