/*
 * Fills three fields of an existing SimulatorForegroundService: the pending GPS buffer, the
 * uploader and the network observer. injectMembers reads each provider once per call and writes
 * the results straight into the service's fields, so those fields cannot be private. Each static
 * inject method sets one field and can be used on its own.
 */
package com.elrito.yachtquest.gameplay.simulator;

import com.elrito.yachtquest.data.location.GpsPointUploader;
import com.elrito.yachtquest.data.location.NetworkObserver;
import com.elrito.yachtquest.data.location.PendingGpsBuffer;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SimulatorForegroundService_MembersInjector implements MembersInjector<SimulatorForegroundService> {
  private final Provider<PendingGpsBuffer> bufferProvider;

  private final Provider<GpsPointUploader> uploaderProvider;

  private final Provider<NetworkObserver> networkObserverProvider;

  public SimulatorForegroundService_MembersInjector(Provider<PendingGpsBuffer> bufferProvider,
      Provider<GpsPointUploader> uploaderProvider,
      Provider<NetworkObserver> networkObserverProvider) {
    this.bufferProvider = bufferProvider;
    this.uploaderProvider = uploaderProvider;
    this.networkObserverProvider = networkObserverProvider;
  }

  public static MembersInjector<SimulatorForegroundService> create(
      Provider<PendingGpsBuffer> bufferProvider, Provider<GpsPointUploader> uploaderProvider,
      Provider<NetworkObserver> networkObserverProvider) {
    return new SimulatorForegroundService_MembersInjector(bufferProvider, uploaderProvider, networkObserverProvider);
  }

  @Override
  public void injectMembers(SimulatorForegroundService instance) {
    // Fields are set in a fixed order: buffer, then uploader, then network observer. Calling
    // injectMembers again replaces all three with whatever the providers return at that time.
    injectBuffer(instance, bufferProvider.get());
    injectUploader(instance, uploaderProvider.get());
    injectNetworkObserver(instance, networkObserverProvider.get());
  }

  /**
   * Overwrites any value already in the field without checking it.
   */
  public static void injectBuffer(SimulatorForegroundService instance, PendingGpsBuffer buffer) {
    instance.buffer = buffer;
  }

  public static void injectUploader(SimulatorForegroundService instance, GpsPointUploader uploader) {
    instance.uploader = uploader;
  }

  public static void injectNetworkObserver(SimulatorForegroundService instance,
      NetworkObserver networkObserver) {
    instance.networkObserver = networkObserver;
  }
}
