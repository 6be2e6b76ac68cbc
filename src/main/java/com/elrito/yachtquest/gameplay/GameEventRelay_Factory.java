/*
 * Assembles a GameEventRelay from six dependencies held as Providers. The providers are stored at
 * construction, but none is queried until get() runs. get() asks each provider for a value and
 * hands all six to newInstance, which calls the GameEventRelay constructor directly. create() and
 * the public constructor are two ways to build the same factory. newInstance lets a caller that
 * already holds the dependencies skip the providers.
 */
package com.elrito.yachtquest.gameplay;

import com.elrito.yachtquest.data.auth.TokenStorage;
import com.elrito.yachtquest.data.location.PendingGpsBuffer;
import com.elrito.yachtquest.data.socket.SocketGateway;
import com.elrito.yachtquest.gameplay.simulator.SimulatorEngine;
import com.squareup.moshi.Moshi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GameEventRelay_Factory implements Factory<GameEventRelay> {
  private final Provider<SocketGateway> socketGatewayProvider;

  private final Provider<PendingGpsBuffer> pendingGpsBufferProvider;

  private final Provider<TokenStorage> tokenStorageProvider;

  private final Provider<SoundPlayer> soundPlayerProvider;

  private final Provider<SimulatorEngine> simulatorEngineProvider;

  private final Provider<Moshi> moshiProvider;

  public GameEventRelay_Factory(Provider<SocketGateway> socketGatewayProvider,
      Provider<PendingGpsBuffer> pendingGpsBufferProvider,
      Provider<TokenStorage> tokenStorageProvider, Provider<SoundPlayer> soundPlayerProvider,
      Provider<SimulatorEngine> simulatorEngineProvider, Provider<Moshi> moshiProvider) {
    this.socketGatewayProvider = socketGatewayProvider;
    this.pendingGpsBufferProvider = pendingGpsBufferProvider;
    this.tokenStorageProvider = tokenStorageProvider;
    this.soundPlayerProvider = soundPlayerProvider;
    this.simulatorEngineProvider = simulatorEngineProvider;
    this.moshiProvider = moshiProvider;
  }

  @Override
  public GameEventRelay get() {
    // Java evaluates arguments left to right, so the providers are asked in constructor order:
    // socket gateway, GPS buffer, token storage, sound player, simulator engine, then Moshi. A
    // provider that throws stops the build before the relay exists.
    return newInstance(socketGatewayProvider.get(), pendingGpsBufferProvider.get(), tokenStorageProvider.get(), soundPlayerProvider.get(), simulatorEngineProvider.get(), moshiProvider.get());
  }

  public static GameEventRelay_Factory create(Provider<SocketGateway> socketGatewayProvider,
      Provider<PendingGpsBuffer> pendingGpsBufferProvider,
      Provider<TokenStorage> tokenStorageProvider, Provider<SoundPlayer> soundPlayerProvider,
      Provider<SimulatorEngine> simulatorEngineProvider, Provider<Moshi> moshiProvider) {
    return new GameEventRelay_Factory(socketGatewayProvider, pendingGpsBufferProvider, tokenStorageProvider, soundPlayerProvider, simulatorEngineProvider, moshiProvider);
  }

  public static GameEventRelay newInstance(SocketGateway socketGateway, PendingGpsBuffer pendingGpsBuffer,
      TokenStorage tokenStorage, SoundPlayer soundPlayer, SimulatorEngine simulatorEngine,
      Moshi moshi) {
    // Parameter order here mirrors the GameEventRelay constructor. Adding or reordering a
    // dependency there means updating this method, the fields, the constructor and create()
    // together.
    return new GameEventRelay(socketGateway, pendingGpsBuffer, tokenStorage, soundPlayer, simulatorEngine, moshi);
  }
}
