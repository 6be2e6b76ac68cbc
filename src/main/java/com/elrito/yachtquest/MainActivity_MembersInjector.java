/*
 * Sets MainActivity's pinger field: injectMembers takes a PresencePinger from the held provider
 * and passes it to the static injectPinger, which only assigns.
 */
package com.elrito.yachtquest;

import com.elrito.yachtquest.data.presence.PresencePinger;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<PresencePinger> pingerProvider;

  public MainActivity_MembersInjector(Provider<PresencePinger> pingerProvider) {
    this.pingerProvider = pingerProvider;
  }

  public static MembersInjector<MainActivity> create(Provider<PresencePinger> pingerProvider) {
    return new MainActivity_MembersInjector(pingerProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    // Each call asks the provider again, so the binding's scope decides whether instances are
    // shared.
    injectPinger(instance, pingerProvider.get());
  }

  public static void injectPinger(MainActivity instance, PresencePinger pinger) {
    instance.pinger = pinger;
  }
}
