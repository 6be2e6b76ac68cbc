/*
 * Builds the OkHttpClient through NetworkModule, giving it a TokenStorage and a ServerClock
 * resolved at get() time plus the AuthApi provider itself. AuthApi is handed over unresolved, as a
 * Provider, so no AuthApi is built while the client is being created; the module decides if and
 * when to call get() on it.
 */
package com.elrito.yachtquest.di;

import com.elrito.yachtquest.data.auth.TokenStorage;
import com.elrito.yachtquest.data.network.AuthApi;
import com.elrito.yachtquest.data.time.ServerClock;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class NetworkModule_ProvideOkHttpClientFactory implements Factory<OkHttpClient> {
  private final Provider<TokenStorage> tokenStorageProvider;

  private final Provider<ServerClock> serverClockProvider;

  private final Provider<AuthApi> authApiProvider;

  public NetworkModule_ProvideOkHttpClientFactory(Provider<TokenStorage> tokenStorageProvider,
      Provider<ServerClock> serverClockProvider, Provider<AuthApi> authApiProvider) {
    this.tokenStorageProvider = tokenStorageProvider;
    this.serverClockProvider = serverClockProvider;
    this.authApiProvider = authApiProvider;
  }

  @Override
  public OkHttpClient get() {
    // Only token storage and the clock are resolved here, in that order; AuthApi stays lazy.
    return provideOkHttpClient(tokenStorageProvider.get(), serverClockProvider.get(), authApiProvider);
  }

  public static NetworkModule_ProvideOkHttpClientFactory create(
      Provider<TokenStorage> tokenStorageProvider, Provider<ServerClock> serverClockProvider,
      Provider<AuthApi> authApiProvider) {
    return new NetworkModule_ProvideOkHttpClientFactory(tokenStorageProvider, serverClockProvider, authApiProvider);
  }

  public static OkHttpClient provideOkHttpClient(TokenStorage tokenStorage,
      ServerClock serverClock, Provider<AuthApi> authApiProvider) {
    // A null client from the module makes checkNotNullFromProvides throw instead of returning it.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideOkHttpClient(tokenStorage, serverClock, authApiProvider));
  }
}
