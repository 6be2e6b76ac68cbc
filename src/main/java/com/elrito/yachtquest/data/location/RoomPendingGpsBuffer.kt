package com.elrito.yachtquest.data.location

import com.elrito.yachtquest.data.local.PendingGpsPointDao
import com.elrito.yachtquest.data.local.PendingGpsPointEntity
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Room-backed [PendingGpsBuffer] implementation.
 *
 * Persistence: all GPS fixes are written to the local Room database.
 *
 * Live fix: after [enqueue] inserts the point it also emits it on [latestFix]
 * (on the caller's dispatcher, no extra hop).
 *
 * TTL / drain: [take] and [ack] intentionally do not delete rows. Rows are
 * marked acked and kept for [ACKED_ROW_RETENTION_MS]; older acked rows are
 * pruned on the enqueue path.
 */
@Singleton
open class RoomPendingGpsBuffer @Inject constructor(
    private val dao: PendingGpsPointDao,
) : PendingGpsBuffer {

    /** Clock (ms) used for ack timestamps and retention cleanup. */
    protected open val clock: () -> Long = { System.currentTimeMillis() }

    /**
     * Starts null and holds only the most recent fix, so a collector sees the last enqueued point,
     * not every one.
     */
    private val _latestFix = MutableStateFlow<GpsFix?>(null)
    override val latestFix: StateFlow<GpsFix?> = _latestFix.asStateFlow()

    /**
     * The insert comes first: if it throws, no live fix is published and no pruning runs.
     */
    override suspend fun enqueue(point: PendingGpsPointEntity) {
        dao.insert(point)
        _latestFix.value = GpsFix(
            lat = point.latitude,
            lon = point.longitude,
            bearingDeg = point.bearingDeg,
            speedMps = point.speedMps,
            accuracyM = point.accuracyM,
            timestampMs = point.timestampMs,
        )
        // Amortized retention cleanup, piggybacked on the enqueue path: keeps
        // acked rows bounded without a scheduler.
        dao.deleteOldAcked(clock() - ACKED_ROW_RETENTION_MS)
    }

    override suspend fun take(eventId: String, limit: Int): List<PendingGpsPointEntity> =
        dao.take(eventId = eventId, limit = limit)

    override suspend fun ack(ids: List<Long>) {
        if (ids.isEmpty()) return
        // Rows become prunable one retention period after this timestamp; acked at 10:00, a row is
        // deleted by the first enqueue after 11:00.
        dao.markAcked(ids, clock())
    }

    override suspend fun count(eventId: String): Int = dao.countForEvent(eventId)

    override suspend fun clear(eventId: String) {
        dao.clearForEvent(eventId)
    }

    override fun observeAll(eventId: String): Flow<List<PendingGpsPointEntity>> =
        dao.observeAll(eventId)

    /** No-op: the acked-row retention is fixed. */
    override fun setTtl(ttlMs: Long) {}

    /**
     * 60 * 60 * 1000L = 3,600,000 ms; the L suffix keeps the product and the cutoff subtraction in
     * Long.
     */
    private companion object {
        /** Acked-row retention before cleanup. */
        const val ACKED_ROW_RETENTION_MS = 60 * 60 * 1000L
    }
}
