/*
 * Builds PresencePinger objects for Dagger. get takes an EventsApi from the provider stored at
 * construction and passes it to newInstance, so each get call constructs a new pinger. create only
 * forwards to the constructor.
 */
package com.elrito.yachtquest.data.presence;

import com.elrito.yachtquest.data.network.EventsApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PresencePinger_Factory implements Factory<PresencePinger> {
  private final Provider<EventsApi> apiProvider;

  public PresencePinger_Factory(Provider<EventsApi> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public PresencePinger get() {
    return newInstance(apiProvider.get());
  }

  public static PresencePinger_Factory create(Provider<EventsApi> apiProvider) {
    return new PresencePinger_Factory(apiProvider);
  }

  public static PresencePinger newInstance(EventsApi api) {
    return new PresencePinger(api);
  }
}
