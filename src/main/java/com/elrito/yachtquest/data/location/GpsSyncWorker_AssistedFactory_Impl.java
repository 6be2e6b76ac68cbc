/*
 * Implements the WorkerAssistedFactory for GpsSyncWorker by forwarding each create(context,
 * params) call to a GpsSyncWorker_Factory, which adds the buffer and uploader from its own
 * providers. Both static methods wrap one new instance in an InstanceFactory, so that provider
 * hands out the same factory object on every call.
 */
package com.elrito.yachtquest.data.location;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

public final class GpsSyncWorker_AssistedFactory_Impl implements GpsSyncWorker_AssistedFactory {
  private final GpsSyncWorker_Factory delegateFactory;

  GpsSyncWorker_AssistedFactory_Impl(GpsSyncWorker_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public GpsSyncWorker create(Context context, WorkerParameters params) {
    return delegateFactory.get(context, params);
  }

  public static Provider<GpsSyncWorker_AssistedFactory> create(
      GpsSyncWorker_Factory delegateFactory) {
    return InstanceFactory.create(new GpsSyncWorker_AssistedFactory_Impl(delegateFactory));
  }

  public static dagger.internal.Provider<GpsSyncWorker_AssistedFactory> createFactoryProvider(
      GpsSyncWorker_Factory delegateFactory) {
    return InstanceFactory.create(new GpsSyncWorker_AssistedFactory_Impl(delegateFactory));
  }
}
