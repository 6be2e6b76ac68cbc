/*
 * Hands out the YachtDatabase by resolving the Context provider on each get() and passing it to
 * DatabaseModule. The class keeps no instance itself, so each get() builds a new database.
 */
package com.elrito.yachtquest.di;

import android.content.Context;

import com.elrito.yachtquest.data.local.YachtDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DatabaseModule_ProvideYachtDatabaseFactory implements Factory<YachtDatabase> {
  private final Provider<Context> contextProvider;

  public DatabaseModule_ProvideYachtDatabaseFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public YachtDatabase get() {
    return provideYachtDatabase(contextProvider.get());
  }

  public static DatabaseModule_ProvideYachtDatabaseFactory create(Provider<Context> contextProvider) {
    return new DatabaseModule_ProvideYachtDatabaseFactory(contextProvider);
  }

  public static YachtDatabase provideYachtDatabase(Context context) {
    // checkNotNullFromProvides throws a NullPointerException if the module returns null, so null
    // never enters the graph.
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideYachtDatabase(context));
  }
}
