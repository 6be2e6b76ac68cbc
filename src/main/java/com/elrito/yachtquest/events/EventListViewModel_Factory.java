/*
 * Produces EventListViewModel instances from the events data source, session info and the auth
 * repository. Each get() resolves all three providers and passes them to the constructor through
 * newInstance. Unlike the detail and admin factories, no SavedStateHandle is involved, so this
 * ViewModel takes no per-screen saved state.
 */
package com.elrito.yachtquest.events;

import com.elrito.yachtquest.data.auth.AuthRepository;
import com.elrito.yachtquest.data.auth.SessionInfo;
import com.elrito.yachtquest.data.events.EventsDataSource;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EventListViewModel_Factory implements Factory<EventListViewModel> {
  private final Provider<EventsDataSource> repositoryProvider;

  private final Provider<SessionInfo> sessionProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  /**
   * Providers are held as given; none is called until get().
   */
  public EventListViewModel_Factory(Provider<EventsDataSource> repositoryProvider,
      Provider<SessionInfo> sessionProvider, Provider<AuthRepository> authRepositoryProvider) {
    this.repositoryProvider = repositoryProvider;
    this.sessionProvider = sessionProvider;
    this.authRepositoryProvider = authRepositoryProvider;
  }

  @Override
  public EventListViewModel get() {
    return newInstance(repositoryProvider.get(), sessionProvider.get(), authRepositoryProvider.get());
  }

  public static EventListViewModel_Factory create(
      Provider<EventsDataSource> repositoryProvider, Provider<SessionInfo> sessionProvider,
      Provider<AuthRepository> authRepositoryProvider) {
    return new EventListViewModel_Factory(repositoryProvider, sessionProvider, authRepositoryProvider);
  }

  public static EventListViewModel newInstance(EventsDataSource repository, SessionInfo session,
      AuthRepository authRepository) {
    // Argument order must follow the constructor: repository, session, then auth repository.
    return new EventListViewModel(repository, session, authRepository);
  }
}
