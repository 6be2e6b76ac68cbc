/*
 * Supplies EmailHistoryStorage by resolving an Android Context on every get() and handing it to
 * StorageModule's provider method.
 */
package com.elrito.yachtquest.di;

import android.content.Context;

import com.elrito.yachtquest.data.auth.EmailHistoryStorage;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class StorageModule_ProvideEmailHistoryStorageFactory implements Factory<EmailHistoryStorage> {
  private final Provider<Context> contextProvider;

  public StorageModule_ProvideEmailHistoryStorageFactory(Provider<Context> contextProvider) {
    // The Context provider is stored, not called, so the context is looked up only when storage is
    // requested.
    this.contextProvider = contextProvider;
  }

  @Override
  public EmailHistoryStorage get() {
    return provideEmailHistoryStorage(contextProvider.get());
  }

  public static StorageModule_ProvideEmailHistoryStorageFactory create(
      Provider<Context> contextProvider) {
    return new StorageModule_ProvideEmailHistoryStorageFactory(contextProvider);
  }

  public static EmailHistoryStorage provideEmailHistoryStorage(Context context) {
    // A null result from the module throws here instead of being injected.
    return Preconditions.checkNotNullFromProvides(StorageModule.INSTANCE.provideEmailHistoryStorage(context));
  }
}
