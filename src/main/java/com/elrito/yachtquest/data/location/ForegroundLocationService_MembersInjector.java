/*
 * Fills three fields of a ForegroundLocationService that already exists. injectMembers takes a
 * PendingGpsBuffer, a GpsPointUploader and a NetworkObserver from the providers held since
 * construction, and writes each one through a static helper. Callers can also use the helpers
 * directly with values they already have.
 */
package com.elrito.yachtquest.data.location;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ForegroundLocationService_MembersInjector implements MembersInjector<ForegroundLocationService> {
  private final Provider<PendingGpsBuffer> bufferProvider;

  private final Provider<GpsPointUploader> uploaderProvider;

  private final Provider<NetworkObserver> networkObserverProvider;

  public ForegroundLocationService_MembersInjector(Provider<PendingGpsBuffer> bufferProvider,
      Provider<GpsPointUploader> uploaderProvider,
      Provider<NetworkObserver> networkObserverProvider) {
    this.bufferProvider = bufferProvider;
    this.uploaderProvider = uploaderProvider;
    this.networkObserverProvider = networkObserverProvider;
  }

  public static MembersInjector<ForegroundLocationService> create(
      Provider<PendingGpsBuffer> bufferProvider, Provider<GpsPointUploader> uploaderProvider,
      Provider<NetworkObserver> networkObserverProvider) {
    return new ForegroundLocationService_MembersInjector(bufferProvider, uploaderProvider, networkObserverProvider);
  }

  @Override
  public void injectMembers(ForegroundLocationService instance) {
    // The order is buffer, then uploader, then network observer. Each provider's get runs once per
    // injectMembers call, so every injection stores whatever the provider returns at that moment.
    injectBuffer(instance, bufferProvider.get());
    injectUploader(instance, uploaderProvider.get());
    injectNetworkObserver(instance, networkObserverProvider.get());
  }

  public static void injectBuffer(ForegroundLocationService instance, PendingGpsBuffer buffer) {
    // This is a direct field write, so the field cannot be private, and a null buffer is stored as
    // given.
    instance.buffer = buffer;
  }

  public static void injectUploader(ForegroundLocationService instance, GpsPointUploader uploader) {
    instance.uploader = uploader;
  }

  public static void injectNetworkObserver(ForegroundLocationService instance,
      NetworkObserver networkObserver) {
    instance.networkObserver = networkObserver;
  }
}
