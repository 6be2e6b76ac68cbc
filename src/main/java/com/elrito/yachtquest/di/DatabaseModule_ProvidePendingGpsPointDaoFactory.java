/*
 * Provides PendingGpsPointDao by asking the YachtDatabase provider for a database on each get()
 * and passing it to DatabaseModule's provider method. The result is null-checked, so a null DAO
 * fails when it is injected rather than later.
 */
package com.elrito.yachtquest.di;

import com.elrito.yachtquest.data.local.PendingGpsPointDao;
import com.elrito.yachtquest.data.local.YachtDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DatabaseModule_ProvidePendingGpsPointDaoFactory implements Factory<PendingGpsPointDao> {
  private final Provider<YachtDatabase> dbProvider;

  public DatabaseModule_ProvidePendingGpsPointDaoFactory(Provider<YachtDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public PendingGpsPointDao get() {
    return providePendingGpsPointDao(dbProvider.get());
  }

  public static DatabaseModule_ProvidePendingGpsPointDaoFactory create(
      Provider<YachtDatabase> dbProvider) {
    return new DatabaseModule_ProvidePendingGpsPointDaoFactory(dbProvider);
  }

  public static PendingGpsPointDao providePendingGpsPointDao(YachtDatabase db) {
    // checkNotNullFromProvides throws if the module returns null, so null never reaches the code
    // that asked for the DAO.
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.providePendingGpsPointDao(db));
  }
}
