/*
 * Room queue of GPS fixes per event: rows go in unacked, take returns them in batches oldest
 * first, markAcked stamps them with the ack time, and deleteOldAcked purges acked rows older than
 * a cutoff.
 */
package com.elrito.yachtquest.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface PendingGpsPointDao {
    @Insert
    suspend fun insert(point: PendingGpsPointEntity): Long

    @Query("SELECT * FROM pending_gps_points WHERE eventId = :eventId AND acked = 0 ORDER BY timestampMs ASC LIMIT :limit")
    suspend fun take(eventId: String, limit: Int): List<PendingGpsPointEntity>

    /**
     * Acked rows stay in the table, hidden from take, countForEvent and observeAll, until
     * deleteOldAcked removes them.
     */
    @Query("UPDATE pending_gps_points SET acked = 1, ackedAtMs = :nowMs WHERE id IN (:ids)")
    suspend fun markAcked(ids: List<Long>, nowMs: Long)

    @Query("DELETE FROM pending_gps_points WHERE acked = 1 AND ackedAtMs < :cutoffMs")
    suspend fun deleteOldAcked(cutoffMs: Long)

    @Query("SELECT COUNT(*) FROM pending_gps_points WHERE eventId = :eventId AND acked = 0")
    suspend fun countForEvent(eventId: String): Int

    /**
     * Deletes both acked and unacked rows of the event.
     */
    @Query("DELETE FROM pending_gps_points WHERE eventId = :eventId")
    suspend fun clearForEvent(eventId: String)

    @Query("SELECT * FROM pending_gps_points WHERE eventId = :eventId AND acked = 0 ORDER BY timestampMs DESC")
    fun observeAll(eventId: String): Flow<List<PendingGpsPointEntity>>
}
