/*
 * Creates EventDetailViewModel instances from five dependencies: saved screen state, the events
 * data source, session info, the socket gateway and the server clock. get() pulls a value from
 * every provider at call time and forwards them in constructor order through newInstance. create()
 * only wraps the providers, so nothing is resolved until get() runs.
 */
package com.elrito.yachtquest.events;

import androidx.lifecycle.SavedStateHandle;

import com.elrito.yachtquest.data.auth.SessionInfo;
import com.elrito.yachtquest.data.events.EventsDataSource;
import com.elrito.yachtquest.data.socket.SocketGateway;
import com.elrito.yachtquest.data.time.ServerClock;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EventDetailViewModel_Factory implements Factory<EventDetailViewModel> {
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<EventsDataSource> repositoryProvider;

  private final Provider<SessionInfo> sessionProvider;

  private final Provider<SocketGateway> socketGatewayProvider;

  private final Provider<ServerClock> serverClockProvider;

  /**
   * Providers are kept unresolved so each dependency is looked up every time a ViewModel is
   * created, which lets unscoped bindings give each ViewModel its own instance.
   */
  public EventDetailViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<EventsDataSource> repositoryProvider, Provider<SessionInfo> sessionProvider,
      Provider<SocketGateway> socketGatewayProvider, Provider<ServerClock> serverClockProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.repositoryProvider = repositoryProvider;
    this.sessionProvider = sessionProvider;
    this.socketGatewayProvider = socketGatewayProvider;
    this.serverClockProvider = serverClockProvider;
  }

  @Override
  public EventDetailViewModel get() {
    // Makes five provider lookups per call; a failure in any of them stops creation before the
    // constructor runs.
    return newInstance(savedStateHandleProvider.get(), repositoryProvider.get(), sessionProvider.get(), socketGatewayProvider.get(), serverClockProvider.get());
  }

  public static EventDetailViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<EventsDataSource> repositoryProvider, Provider<SessionInfo> sessionProvider,
      Provider<SocketGateway> socketGatewayProvider, Provider<ServerClock> serverClockProvider) {
    return new EventDetailViewModel_Factory(savedStateHandleProvider, repositoryProvider, sessionProvider, socketGatewayProvider, serverClockProvider);
  }

  public static EventDetailViewModel newInstance(SavedStateHandle savedStateHandle,
      EventsDataSource repository, SessionInfo session, SocketGateway socketGateway,
      ServerClock serverClock) {
    // There are no null checks here, unlike the module factories; whatever the providers return
    // reaches the constructor as is.
    return new EventDetailViewModel(savedStateHandle, repository, session, socketGateway, serverClock);
  }
}
