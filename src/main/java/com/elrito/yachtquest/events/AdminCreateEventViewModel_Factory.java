/*
 * Builds AdminCreateEventViewModel instances for Hilt from four dependencies: the screen's
 * SavedStateHandle, the events data source, the admin API and participant names. Each get()
 * resolves all four providers afresh and calls the ViewModel constructor through newInstance.
 * Whether a dependency is shared therefore depends on how its provider is scoped, not on this
 * factory. The static create() and newInstance() let callers build either a factory or a ViewModel
 * directly.
 */
package com.elrito.yachtquest.events;

import androidx.lifecycle.SavedStateHandle;

import com.elrito.yachtquest.data.events.EventsDataSource;
import com.elrito.yachtquest.data.events.ParticipantNames;
import com.elrito.yachtquest.data.network.AdminApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AdminCreateEventViewModel_Factory implements Factory<AdminCreateEventViewModel> {
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<EventsDataSource> repositoryProvider;

  private final Provider<AdminApi> adminApiProvider;

  private final Provider<ParticipantNames> participantNamesProvider;

  public AdminCreateEventViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<EventsDataSource> repositoryProvider, Provider<AdminApi> adminApiProvider,
      Provider<ParticipantNames> participantNamesProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.repositoryProvider = repositoryProvider;
    this.adminApiProvider = adminApiProvider;
    this.participantNamesProvider = participantNamesProvider;
  }

  @Override
  public AdminCreateEventViewModel get() {
    // No caching here: every call yields a new ViewModel with freshly resolved dependencies.
    return newInstance(savedStateHandleProvider.get(), repositoryProvider.get(), adminApiProvider.get(), participantNamesProvider.get());
  }

  public static AdminCreateEventViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<EventsDataSource> repositoryProvider, Provider<AdminApi> adminApiProvider,
      Provider<ParticipantNames> participantNamesProvider) {
    return new AdminCreateEventViewModel_Factory(savedStateHandleProvider, repositoryProvider, adminApiProvider, participantNamesProvider);
  }

  public static AdminCreateEventViewModel newInstance(SavedStateHandle savedStateHandle,
      EventsDataSource repository, AdminApi adminApi, ParticipantNames participantNames) {
    // The SavedStateHandle is passed through unchanged, tying the ViewModel to the saved state
    // Hilt supplies for its screen.
    return new AdminCreateEventViewModel(savedStateHandle, repository, adminApi, participantNames);
  }
}
