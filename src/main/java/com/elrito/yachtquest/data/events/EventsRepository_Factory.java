/*
 * Supplies EventsRepository instances built from an EventsApi and a Moshi instance. The
 * constructor and create() only store the two providers, and both are resolved inside get(). get()
 * passes api, then moshi, to newInstance and returns a new repository on each call.
 */
package com.elrito.yachtquest.data.events;

import com.elrito.yachtquest.data.network.EventsApi;
import com.squareup.moshi.Moshi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EventsRepository_Factory implements Factory<EventsRepository> {
  private final Provider<EventsApi> apiProvider;

  private final Provider<Moshi> moshiProvider;

  public EventsRepository_Factory(Provider<EventsApi> apiProvider, Provider<Moshi> moshiProvider) {
    this.apiProvider = apiProvider;
    this.moshiProvider = moshiProvider;
  }

  @Override
  public EventsRepository get() {
    // Both providers are resolved on every call, so repeated get() calls never share a repository
    // instance.
    return newInstance(apiProvider.get(), moshiProvider.get());
  }

  public static EventsRepository_Factory create(Provider<EventsApi> apiProvider,
      Provider<Moshi> moshiProvider) {
    return new EventsRepository_Factory(apiProvider, moshiProvider);
  }

  /**
   * Argument order mirrors the EventsRepository constructor.
   */
  public static EventsRepository newInstance(EventsApi api, Moshi moshi) {
    return new EventsRepository(api, moshi);
  }
}
