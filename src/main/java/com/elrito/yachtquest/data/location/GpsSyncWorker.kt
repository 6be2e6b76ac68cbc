/*
 * Uploads buffered GPS points for one event in the background, one batch per run. doWork takes a
 * batch from PendingGpsBuffer, sends it through GpsPointUploader and acks only the returned ids,
 * so rows that were not acked stay queued and are taken again on the next run. schedule enqueues
 * the single uniquely named job, which carries the event id as input data and waits for a network
 * connection.
 */
package com.elrito.yachtquest.data.location

import android.content.Context
import androidx.hilt.work.HiltWorker
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import java.util.concurrent.TimeUnit

/**
 * WorkManager-driven retry for the offline GPS log.
 *
 * Each run pulls a small slice from [PendingGpsBuffer], hands it off to the
 * injected [GpsPointUploader], and acks the returned ids. Anything else is
 * left in the buffer; WorkManager retries with exp-backoff.
 */
@HiltWorker
class GpsSyncWorker @AssistedInject constructor(
    @Assisted appContext: Context,
    @Assisted params: WorkerParameters,
    private val buffer: PendingGpsBuffer,
    private val uploader: GpsPointUploader,
) : CoroutineWorker(appContext, params) {

    override suspend fun doWork(): Result {
        val eventId = inputData.getString(KEY_EVENT_ID).orEmpty()
        // A blank event id has nothing to drain, so the run ends as success rather than a retry
        // that could never make progress.
        if (eventId.isBlank()) return Result.success()
        val batch = buffer.take(eventId)
        if (batch.isEmpty()) return Result.success()
        val acked = uploader.upload(eventId, batch)
        if (acked.isEmpty()) return Result.retry()
        buffer.ack(acked)
        // A partial upload still retries: for example, if 60 of 100 points are acked, the other 40
        // stay queued for the next run.
        return if (acked.size < batch.size) Result.retry() else Result.success()
    }

    companion object {
        const val UNIQUE_NAME = "gps-sync"
        const val KEY_EVENT_ID = "eventId"

        fun schedule(context: Context, eventId: String) {
            // Retries start 30 seconds apart and double from there under exponential backoff.
            val request = OneTimeWorkRequest.Builder(GpsSyncWorker::class.java)
                .setConstraints(
                    Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build(),
                )
                .setBackoffCriteria(
                    BackoffPolicy.EXPONENTIAL,
                    30, TimeUnit.SECONDS,
                )
                .setInputData(
                    Data.Builder().putString(KEY_EVENT_ID, eventId).build(),
                )
                .build()
            // REPLACE cancels any pending or running job under this name, so the most recent
            // eventId wins.
            WorkManager.getInstance(context).enqueueUniqueWork(
                UNIQUE_NAME,
                ExistingWorkPolicy.REPLACE,
                request,
            )
        }
    }
}
