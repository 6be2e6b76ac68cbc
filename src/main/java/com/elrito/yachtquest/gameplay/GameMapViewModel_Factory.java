/*
 * Assembles a GameMapViewModel from eight dependencies, including a SavedStateHandle, the events
 * data source, the GameEventRelay and the simulator engine. Each dependency is held as a Provider
 * and read only when get() runs. newInstance then calls the view-model constructor with the
 * resolved values. create() wraps the providers in a new factory, and newInstance can be used on
 * its own when the dependencies are already in hand.
 */
package com.elrito.yachtquest.gameplay;

import androidx.lifecycle.SavedStateHandle;

import com.elrito.yachtquest.data.auth.TokenStorage;
import com.elrito.yachtquest.data.events.EventsDataSource;
import com.elrito.yachtquest.data.location.PositionServices;
import com.elrito.yachtquest.data.time.ServerClock;
import com.elrito.yachtquest.gameplay.simulator.SimulatorEngine;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GameMapViewModel_Factory implements Factory<GameMapViewModel> {
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  /**
   * Supplies the EventsDataSource that the view model receives under the parameter name
   * repository.
   */
  private final Provider<EventsDataSource> repositoryProvider;

  /**
   * Provides the same GameEventRelay type that GameEventRelay_Factory builds. Whether the view
   * model shares one relay instance with other users depends on how this provider is bound.
   */
  private final Provider<GameEventRelay> relayProvider;

  private final Provider<TokenStorage> tokenStorageProvider;

  private final Provider<ServerClock> serverClockProvider;

  private final Provider<SoundPlayer> soundPlayerProvider;

  private final Provider<SimulatorEngine> simulatorEngineProvider;

  private final Provider<PositionServices> positionServicesProvider;

  public GameMapViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<EventsDataSource> repositoryProvider, Provider<GameEventRelay> relayProvider,
      Provider<TokenStorage> tokenStorageProvider, Provider<ServerClock> serverClockProvider,
      Provider<SoundPlayer> soundPlayerProvider, Provider<SimulatorEngine> simulatorEngineProvider,
      Provider<PositionServices> positionServicesProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.repositoryProvider = repositoryProvider;
    this.relayProvider = relayProvider;
    this.tokenStorageProvider = tokenStorageProvider;
    this.serverClockProvider = serverClockProvider;
    this.soundPlayerProvider = soundPlayerProvider;
    this.simulatorEngineProvider = simulatorEngineProvider;
    this.positionServicesProvider = positionServicesProvider;
  }

  @Override
  public GameMapViewModel get() {
    // Arguments are evaluated left to right, so the SavedStateHandle provider is queried first and
    // the position services provider last. Each call to get() queries all eight again and
    // constructs another view model.
    return newInstance(savedStateHandleProvider.get(), repositoryProvider.get(), relayProvider.get(), tokenStorageProvider.get(), serverClockProvider.get(), soundPlayerProvider.get(), simulatorEngineProvider.get(), positionServicesProvider.get());
  }

  public static GameMapViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<EventsDataSource> repositoryProvider, Provider<GameEventRelay> relayProvider,
      Provider<TokenStorage> tokenStorageProvider, Provider<ServerClock> serverClockProvider,
      Provider<SoundPlayer> soundPlayerProvider, Provider<SimulatorEngine> simulatorEngineProvider,
      Provider<PositionServices> positionServicesProvider) {
    return new GameMapViewModel_Factory(savedStateHandleProvider, repositoryProvider, relayProvider, tokenStorageProvider, serverClockProvider, soundPlayerProvider, simulatorEngineProvider, positionServicesProvider);
  }

  public static GameMapViewModel newInstance(SavedStateHandle savedStateHandle,
      EventsDataSource repository, GameEventRelay relay, TokenStorage tokenStorage,
      ServerClock serverClock, SoundPlayer soundPlayer, SimulatorEngine simulatorEngine,
      PositionServices positionServices) {
    // Arguments are passed by position, so their order must follow the GameMapViewModel
    // constructor.
    return new GameMapViewModel(savedStateHandle, repository, relay, tokenStorage, serverClock, soundPlayer, simulatorEngine, positionServices);
  }
}
