/*
 * Builds GpsSyncWorker objects from a mix of runtime and injected arguments. The caller passes the
 * Context and WorkerParameters to get, while the PendingGpsBuffer and GpsPointUploader come from
 * providers stored at construction. get fetches both dependencies again on each call and passes
 * all four to newInstance, which calls the worker constructor in that argument order.
 */
package com.elrito.yachtquest.data.location;

import android.content.Context;

import androidx.work.WorkerParameters;

import javax.inject.Provider;

public final class GpsSyncWorker_Factory {
  private final Provider<PendingGpsBuffer> bufferProvider;

  private final Provider<GpsPointUploader> uploaderProvider;

  public GpsSyncWorker_Factory(Provider<PendingGpsBuffer> bufferProvider,
      Provider<GpsPointUploader> uploaderProvider) {
    this.bufferProvider = bufferProvider;
    this.uploaderProvider = uploaderProvider;
  }

  public GpsSyncWorker get(Context appContext, WorkerParameters params) {
    return newInstance(appContext, params, bufferProvider.get(), uploaderProvider.get());
  }

  public static GpsSyncWorker_Factory create(Provider<PendingGpsBuffer> bufferProvider,
      Provider<GpsPointUploader> uploaderProvider) {
    return new GpsSyncWorker_Factory(bufferProvider, uploaderProvider);
  }

  public static GpsSyncWorker newInstance(Context appContext, WorkerParameters params,
      PendingGpsBuffer buffer, GpsPointUploader uploader) {
    return new GpsSyncWorker(appContext, params, buffer, uploader);
  }
}
