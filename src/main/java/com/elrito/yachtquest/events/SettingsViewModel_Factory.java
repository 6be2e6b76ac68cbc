/*
 * Creates SettingsViewModel instances from the auth repository and token storage, resolving both
 * providers on each get() and passing them to the constructor through newInstance.
 */
package com.elrito.yachtquest.events;

import com.elrito.yachtquest.data.auth.AuthRepository;
import com.elrito.yachtquest.data.auth.TokenStorage;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SettingsViewModel_Factory implements Factory<SettingsViewModel> {
  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<TokenStorage> tokenStorageProvider;

  /**
   * Only stores the providers; the auth repository and token storage are looked up later, once per
   * ViewModel.
   */
  public SettingsViewModel_Factory(Provider<AuthRepository> authRepositoryProvider,
      Provider<TokenStorage> tokenStorageProvider) {
    this.authRepositoryProvider = authRepositoryProvider;
    this.tokenStorageProvider = tokenStorageProvider;
  }

  @Override
  public SettingsViewModel get() {
    return newInstance(authRepositoryProvider.get(), tokenStorageProvider.get());
  }

  public static SettingsViewModel_Factory create(Provider<AuthRepository> authRepositoryProvider,
      Provider<TokenStorage> tokenStorageProvider) {
    return new SettingsViewModel_Factory(authRepositoryProvider, tokenStorageProvider);
  }

  public static SettingsViewModel newInstance(AuthRepository authRepository,
      TokenStorage tokenStorage) {
    // Dependencies are handed over without null checks, in the constructor's order.
    return new SettingsViewModel(authRepository, tokenStorage);
  }
}
