package com.elrito.yachtquest.data.location;

import androidx.hilt.work.WorkerAssistedFactory;

import dagger.assisted.AssistedFactory;

/**
 * Assisted factory that constructs a {@link GpsSyncWorker}.
 */
@AssistedFactory
public interface GpsSyncWorker_AssistedFactory extends WorkerAssistedFactory<GpsSyncWorker> {
}
