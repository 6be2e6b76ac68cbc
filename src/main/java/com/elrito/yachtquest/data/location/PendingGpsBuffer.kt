package com.elrito.yachtquest.data.location

import com.elrito.yachtquest.data.local.PendingGpsPointEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

/**
 * Buffer for outgoing GPS points that have not yet been confirmed by the
 * server. Also holds a hot "latest known fix" stream for the UI.
 *
 * Storage retention: rows whose upload is confirmed are kept for
 * [ACK_RETENTION_MS].
 */
interface PendingGpsBuffer {
    val latestFix: StateFlow<GpsFix?>

    suspend fun enqueue(point: PendingGpsPointEntity)

    /**
     * Returns at most limit rows for eventId, 100 by default. GpsSyncWorker uploads one such slice
     * per run.
     */
    suspend fun take(eventId: String, limit: Int = DEFAULT_BATCH_SIZE): List<PendingGpsPointEntity>

    /**
     * The ids are the ones the uploader reported as landed. Rows that were not acked stay
     * available to a later take.
     */
    suspend fun ack(ids: List<Long>)

    suspend fun clear(eventId: String)

    suspend fun count(eventId: String): Int

    /**
     * Reactive stream of the buffered rows for the given [eventId].
     */
    fun observeAll(eventId: String): Flow<List<PendingGpsPointEntity>>

    /** Overrides the retention window. */
    fun setTtl(ttlMs: Long)

    companion object {
        const val DEFAULT_BATCH_SIZE = 100
        /** One hour. */
        const val ACK_RETENTION_MS = 3_600_000L
    }
}
