/*
 * Registers the GpsSyncWorker assisted factory in a Dagger map of worker factories, with the
 * worker's fully qualified class name as the key.
 */
package com.elrito.yachtquest.data.location;

import androidx.hilt.work.WorkerAssistedFactory;
import androidx.work.ListenableWorker;

import dagger.Binds;
import dagger.multibindings.IntoMap;
import dagger.multibindings.StringKey;

@dagger.Module
public interface GpsSyncWorker_HiltModule {
  @Binds
  @IntoMap
  @StringKey("com.elrito.yachtquest.data.location.GpsSyncWorker")
  WorkerAssistedFactory<? extends ListenableWorker> bind(GpsSyncWorker_AssistedFactory factory);
}
