package com.elrito.yachtquest.data.location

import android.util.Log
import com.elrito.yachtquest.data.local.PendingGpsPointEntity
import com.elrito.yachtquest.data.socket.SocketGateway
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import javax.inject.Inject
import javax.inject.Singleton
import org.json.JSONObject

/**
 * Real [GpsPointUploader]: emits each queued fix over the live socket
 * connection as a `gps:point` event.
 *
 * Acknowledgement semantics: a row is acked if its emit was dispatched
 * without throwing. There is no per-row server response. When the socket is
 * not connected, nothing is acked and the rows stay queued.
 *
 * Payload of `gps:point`:
 * ```json
 * {
 *   "lat": <double>, "lon": <double>, "accuracy": <number>,
 *   "heading": <double?>, "speed": <double?>,
 *   "tsClient": "<ISO-8601>",
 *   "simulated": true   // only for simulated fixes
 * }
 * ```
 */
@Singleton
class SocketGpsPointUploader @Inject constructor(
    private val socketGateway: SocketGateway,
) : GpsPointUploader {

    private companion object {
        const val TAG = "SocketGpsPointUploader"
        const val EVENT_GPS_POINT = "gps:point"
    }

    /**
     * The UTC zone is what makes the literal 'Z' suffix correct; 0 ms formats as
     * "1970-01-01T00:00:00.000Z".
     */
    private val isoFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }

    override suspend fun upload(eventId: String, batch: List<PendingGpsPointEntity>): List<Long> {
        // An empty batch returns before the connection check, so it never logs a skip.
        if (batch.isEmpty()) return emptyList()

        // If not connected at all, return no acks — rows stay queued.
        if (!socketGateway.isConnected()) {
            Log.d(TAG, "upload skipped: socket not connected, batch=${batch.size}")
            return emptyList()
        }

        val ackedIds = mutableListOf<Long>()
        // Each point has its own try, so one failed emit drops only that id; the result is a
        // subset of the batch ids, in batch order.
        for (point in batch) {
            try {
                val body = JSONObject().apply {
                    put("lat", point.latitude)
                    put("lon", point.longitude)
                    put("accuracy", point.accuracyM)
                    // Null heading or speed leaves the key out rather than sending a JSON null.
                    point.bearingDeg?.let { put("heading", it.toDouble()) }
                    point.speedMps?.let { put("speed", it.toDouble()) }
                    put("tsClient", isoFormat.format(Date(point.timestampMs)))
                    // Only sent for simulated fixes; absent for real ones.
                    if (point.simulated) put("simulated", true)
                }
                // The id is added only after emit returns, so a throwing emit leaves that row
                // unacked and queued.
                socketGateway.emit(eventId, EVENT_GPS_POINT, body)
                ackedIds.add(point.id)
            } catch (e: Exception) {
                Log.w(TAG, "Failed to emit gps:point for id=${point.id}: ${e.message}")
            }
        }
        return ackedIds
    }
}
