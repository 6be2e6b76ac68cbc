/*
 * Builds RoomPendingGpsBuffer objects for Dagger. get asks the stored provider for a
 * PendingGpsPointDao and passes it to newInstance, so every get call constructs a new buffer
 * around whatever DAO the provider returns. create and the constructor only store the provider.
 */
package com.elrito.yachtquest.data.location;

import com.elrito.yachtquest.data.local.PendingGpsPointDao;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RoomPendingGpsBuffer_Factory implements Factory<RoomPendingGpsBuffer> {
  private final Provider<PendingGpsPointDao> daoProvider;

  public RoomPendingGpsBuffer_Factory(Provider<PendingGpsPointDao> daoProvider) {
    this.daoProvider = daoProvider;
  }

  @Override
  public RoomPendingGpsBuffer get() {
    return newInstance(daoProvider.get());
  }

  public static RoomPendingGpsBuffer_Factory create(Provider<PendingGpsPointDao> daoProvider) {
    return new RoomPendingGpsBuffer_Factory(daoProvider);
  }

  public static RoomPendingGpsBuffer newInstance(PendingGpsPointDao dao) {
    return new RoomPendingGpsBuffer(dao);
  }
}
