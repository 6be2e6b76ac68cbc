/*
 * Builds SocketGpsPointUploader objects for Dagger from a SocketGateway. get fetches the gateway
 * from the provider held since construction and hands it to newInstance, which calls the uploader
 * constructor. Each get call yields a new uploader, and whether those uploaders share one gateway
 * depends on the provider passed to create.
 */
package com.elrito.yachtquest.data.location;

import com.elrito.yachtquest.data.socket.SocketGateway;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SocketGpsPointUploader_Factory implements Factory<SocketGpsPointUploader> {
  private final Provider<SocketGateway> socketGatewayProvider;

  public SocketGpsPointUploader_Factory(Provider<SocketGateway> socketGatewayProvider) {
    this.socketGatewayProvider = socketGatewayProvider;
  }

  @Override
  public SocketGpsPointUploader get() {
    return newInstance(socketGatewayProvider.get());
  }

  public static SocketGpsPointUploader_Factory create(
      Provider<SocketGateway> socketGatewayProvider) {
    return new SocketGpsPointUploader_Factory(socketGatewayProvider);
  }

  public static SocketGpsPointUploader newInstance(SocketGateway socketGateway) {
    return new SocketGpsPointUploader(socketGateway);
  }
}
