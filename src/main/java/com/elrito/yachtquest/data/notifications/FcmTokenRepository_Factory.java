/*
 * Builds FcmTokenRepository objects for Dagger from a UsersApi and a TokenStorage. get fetches
 * both from the providers stored at construction, UsersApi first, and passes them to newInstance
 * in that order. create only forwards to the constructor, and newInstance lets callers build a
 * repository from values they already hold.
 */
package com.elrito.yachtquest.data.notifications;

import com.elrito.yachtquest.data.auth.TokenStorage;
import com.elrito.yachtquest.data.network.UsersApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FcmTokenRepository_Factory implements Factory<FcmTokenRepository> {
  private final Provider<UsersApi> usersApiProvider;

  private final Provider<TokenStorage> tokensProvider;

  public FcmTokenRepository_Factory(Provider<UsersApi> usersApiProvider,
      Provider<TokenStorage> tokensProvider) {
    this.usersApiProvider = usersApiProvider;
    this.tokensProvider = tokensProvider;
  }

  @Override
  public FcmTokenRepository get() {
    return newInstance(usersApiProvider.get(), tokensProvider.get());
  }

  public static FcmTokenRepository_Factory create(Provider<UsersApi> usersApiProvider,
      Provider<TokenStorage> tokensProvider) {
    return new FcmTokenRepository_Factory(usersApiProvider, tokensProvider);
  }

  public static FcmTokenRepository newInstance(UsersApi usersApi, TokenStorage tokens) {
    return new FcmTokenRepository(usersApi, tokens);
  }
}
