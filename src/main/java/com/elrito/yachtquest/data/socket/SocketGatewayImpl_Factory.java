/*
 * Builds SocketGatewayImpl objects for Dagger from a TokenStorage and a ServerClock. get fetches
 * both from the providers kept since construction and passes them to newInstance, which calls the
 * gateway constructor in that order. Each get call yields a new gateway. create only forwards to
 * the constructor, and newInstance serves callers that already hold both values.
 */
package com.elrito.yachtquest.data.socket;

import com.elrito.yachtquest.data.auth.TokenStorage;
import com.elrito.yachtquest.data.time.ServerClock;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SocketGatewayImpl_Factory implements Factory<SocketGatewayImpl> {
  private final Provider<TokenStorage> tokenStorageProvider;

  private final Provider<ServerClock> serverClockProvider;

  public SocketGatewayImpl_Factory(Provider<TokenStorage> tokenStorageProvider,
      Provider<ServerClock> serverClockProvider) {
    this.tokenStorageProvider = tokenStorageProvider;
    this.serverClockProvider = serverClockProvider;
  }

  @Override
  public SocketGatewayImpl get() {
    return newInstance(tokenStorageProvider.get(), serverClockProvider.get());
  }

  public static SocketGatewayImpl_Factory create(Provider<TokenStorage> tokenStorageProvider,
      Provider<ServerClock> serverClockProvider) {
    return new SocketGatewayImpl_Factory(tokenStorageProvider, serverClockProvider);
  }

  public static SocketGatewayImpl newInstance(TokenStorage tokenStorage, ServerClock serverClock) {
    return new SocketGatewayImpl(tokenStorage, serverClock);
  }
}
