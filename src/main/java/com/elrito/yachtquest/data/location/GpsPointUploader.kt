package com.elrito.yachtquest.data.location

import com.elrito.yachtquest.data.local.PendingGpsPointEntity

/**
 * The seam [GpsSyncWorker] uses to actually talk to the network. The worker
 * itself stays target-agnostic and only knows about this single
 * "upload batch, tell me which ids landed" contract.
 */
interface GpsPointUploader {
    /**
     * Upload [batch] and return the entity ids that landed. The worker drains
     * those ids from [PendingGpsBuffer]; missed ids stay queued for the next
     * pass. A return of an empty list signals total failure and the worker
     * reports [androidx.work.ListenableWorker.Result.retry] for backoff.
     */
    suspend fun upload(eventId: String, batch: List<PendingGpsPointEntity>): List<Long>
}
