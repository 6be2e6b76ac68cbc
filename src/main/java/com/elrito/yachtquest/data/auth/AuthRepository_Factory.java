/*
 * Builds AuthRepository from an AuthApi, a TokenStorage and a Moshi instance. The providers stay
 * unresolved until get(), which resolves all three and passes them to newInstance in constructor
 * order. Each call returns a new repository.
 */
package com.elrito.yachtquest.data.auth;

import com.elrito.yachtquest.data.network.AuthApi;
import com.squareup.moshi.Moshi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AuthRepository_Factory implements Factory<AuthRepository> {
  private final Provider<AuthApi> apiProvider;

  private final Provider<TokenStorage> tokensProvider;

  private final Provider<Moshi> moshiProvider;

  public AuthRepository_Factory(Provider<AuthApi> apiProvider,
      Provider<TokenStorage> tokensProvider, Provider<Moshi> moshiProvider) {
    this.apiProvider = apiProvider;
    this.tokensProvider = tokensProvider;
    this.moshiProvider = moshiProvider;
  }

  @Override
  public AuthRepository get() {
    // Resolution runs api, tokens, moshi; if a provider throws, construction stops before the
    // repository exists.
    return newInstance(apiProvider.get(), tokensProvider.get(), moshiProvider.get());
  }

  public static AuthRepository_Factory create(Provider<AuthApi> apiProvider,
      Provider<TokenStorage> tokensProvider, Provider<Moshi> moshiProvider) {
    return new AuthRepository_Factory(apiProvider, tokensProvider, moshiProvider);
  }

  /**
   * Argument order follows the AuthRepository constructor, so a caller that already holds the
   * three objects can build a repository without providers.
   */
  public static AuthRepository newInstance(AuthApi api, TokenStorage tokens, Moshi moshi) {
    return new AuthRepository(api, tokens, moshi);
  }
}
