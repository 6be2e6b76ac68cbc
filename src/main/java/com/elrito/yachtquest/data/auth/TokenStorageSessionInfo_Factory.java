/*
 * Produces TokenStorageSessionInfo objects that wrap a TokenStorage. get() resolves the storage
 * provider on each call and builds a new wrapper through newInstance.
 */
package com.elrito.yachtquest.data.auth;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TokenStorageSessionInfo_Factory implements Factory<TokenStorageSessionInfo> {
  private final Provider<TokenStorage> tokenStorageProvider;

  public TokenStorageSessionInfo_Factory(Provider<TokenStorage> tokenStorageProvider) {
    this.tokenStorageProvider = tokenStorageProvider;
  }

  @Override
  public TokenStorageSessionInfo get() {
    return newInstance(tokenStorageProvider.get());
  }

  /**
   * Stores the provider without calling it, so no TokenStorage is resolved until get().
   */
  public static TokenStorageSessionInfo_Factory create(Provider<TokenStorage> tokenStorageProvider) {
    return new TokenStorageSessionInfo_Factory(tokenStorageProvider);
  }

  /**
   * Calls the constructor directly, so code that already holds a TokenStorage can build the
   * wrapper without a provider.
   */
  public static TokenStorageSessionInfo newInstance(TokenStorage tokenStorage) {
    return new TokenStorageSessionInfo(tokenStorage);
  }
}
