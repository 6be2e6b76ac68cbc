/*
 * One row of the pending GPS queue: Room assigns id on insert when it is left at 0, and markAcked
 * sets acked and ackedAtMs together.
 */
package com.elrito.yachtquest.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "pending_gps_points")
data class PendingGpsPointEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val eventId: String,
    val latitude: Double,
    val longitude: Double,
    val accuracyM: Float,
    val speedMps: Float? = null,
    val bearingDeg: Float? = null,
    val timestampMs: Long,
    val simulated: Boolean = false,
    val acked: Boolean = false,
    val ackedAtMs: Long? = null,
)
