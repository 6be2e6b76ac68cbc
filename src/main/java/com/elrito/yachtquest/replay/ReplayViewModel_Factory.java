/*
 * Builds ResultsViewModel-style objects for injection, here ReplayViewModel, from three providers:
 * a SavedStateHandle, an EventsDataSource and a SessionInfo. They are passed to the view model
 * constructor in that order. The providers are fixed once, through the constructor or create, and
 * each get call resolves them again.
 */
package com.elrito.yachtquest.replay;

import androidx.lifecycle.SavedStateHandle;

import com.elrito.yachtquest.data.auth.SessionInfo;
import com.elrito.yachtquest.data.events.EventsDataSource;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ReplayViewModel_Factory implements Factory<ReplayViewModel> {
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<EventsDataSource> repositoryProvider;

  private final Provider<SessionInfo> sessionInfoProvider;

  public ReplayViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<EventsDataSource> repositoryProvider,
      Provider<SessionInfo> sessionInfoProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.repositoryProvider = repositoryProvider;
    this.sessionInfoProvider = sessionInfoProvider;
  }

  @Override
  public ReplayViewModel get() {
    // Each call asks all three providers at that moment and builds a new view model. The factory
    // keeps no instance between calls.
    return newInstance(savedStateHandleProvider.get(), repositoryProvider.get(), sessionInfoProvider.get());
  }

  public static ReplayViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<EventsDataSource> repositoryProvider,
      Provider<SessionInfo> sessionInfoProvider) {
    // Wraps the given providers without calling them, so nothing is resolved until get runs.
    return new ReplayViewModel_Factory(savedStateHandleProvider, repositoryProvider, sessionInfoProvider);
  }

  /**
   * Skips the providers, so a caller that already holds the three dependencies can build the view
   * model directly.
   */
  public static ReplayViewModel newInstance(SavedStateHandle savedStateHandle,
      EventsDataSource repository, SessionInfo sessionInfo) {
    return new ReplayViewModel(savedStateHandle, repository, sessionInfo);
  }
}
