/*
 * Builds ResultsViewModel for injection from three providers: a SavedStateHandle, an
 * EventsDataSource and an AuthRepository. They are handed to the view model constructor in that
 * order. The providers are stored once, through the constructor or create, and every get call
 * resolves them afresh.
 */
package com.elrito.yachtquest.results;

import androidx.lifecycle.SavedStateHandle;

import com.elrito.yachtquest.data.auth.AuthRepository;
import com.elrito.yachtquest.data.events.EventsDataSource;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ResultsViewModel_Factory implements Factory<ResultsViewModel> {
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<EventsDataSource> repositoryProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  public ResultsViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<EventsDataSource> repositoryProvider,
      Provider<AuthRepository> authRepositoryProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.repositoryProvider = repositoryProvider;
    this.authRepositoryProvider = authRepositoryProvider;
  }

  @Override
  public ResultsViewModel get() {
    // All three providers are queried at call time and a new view model is returned. Nothing is
    // cached in the factory between calls.
    return newInstance(savedStateHandleProvider.get(), repositoryProvider.get(), authRepositoryProvider.get());
  }

  public static ResultsViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<EventsDataSource> repositoryProvider,
      Provider<AuthRepository> authRepositoryProvider) {
    // Only stores the providers; none of them is called until get.
    return new ResultsViewModel_Factory(savedStateHandleProvider, repositoryProvider, authRepositoryProvider);
  }

  /**
   * Bypasses the providers, letting a caller that already has the three dependencies construct the
   * view model directly.
   */
  public static ResultsViewModel newInstance(SavedStateHandle savedStateHandle,
      EventsDataSource repository, AuthRepository authRepository) {
    return new ResultsViewModel(savedStateHandle, repository, authRepository);
  }
}
