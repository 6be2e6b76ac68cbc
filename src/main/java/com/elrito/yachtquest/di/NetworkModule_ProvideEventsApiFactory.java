/*
 * Supplies the EventsApi by resolving the Retrofit provider at each get() and delegating to
 * NetworkModule.provideEventsApi. The static methods allow use without an instance.
 */
package com.elrito.yachtquest.di;

import com.elrito.yachtquest.data.network.EventsApi;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideEventsApiFactory implements Factory<EventsApi> {
  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvideEventsApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public EventsApi get() {
    return provideEventsApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvideEventsApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideEventsApiFactory(retrofitProvider);
  }

  public static EventsApi provideEventsApi(Retrofit retrofit) {
    // A null from the module becomes a NullPointerException here, not a null EventsApi.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideEventsApi(retrofit));
  }
}
