package com.elrito.yachtquest.di;

import com.elrito.yachtquest.data.auth.SessionInfo;
import com.elrito.yachtquest.data.auth.TokenStorageSessionInfo;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class StorageModule_ProvideSessionInfoFactory implements Factory<SessionInfo> {
  private final Provider<TokenStorageSessionInfo> implProvider;

  public StorageModule_ProvideSessionInfoFactory(Provider<TokenStorageSessionInfo> implProvider) {
    this.implProvider = implProvider;
  }

  @Override
  public SessionInfo get() {
    return provideSessionInfo(implProvider.get());
  }

  public static StorageModule_ProvideSessionInfoFactory create(Provider<TokenStorageSessionInfo> implProvider) {
    return new StorageModule_ProvideSessionInfoFactory(implProvider);
  }

  public static SessionInfo provideSessionInfo(TokenStorageSessionInfo impl) {
    return Preconditions.checkNotNullFromProvides(StorageModule.INSTANCE.provideSessionInfo(impl));
  }
}
