/*
 * Feeds the EventDetailViewModel key string into the key set, null-checking what
 * KeyModule.provide() returns.
 */
package com.elrito.yachtquest.events;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class EventDetailViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  /**
   * Returns one shared instance every time, built lazily by the holder class below; the factory
   * keeps no state.
   */
  public static EventDetailViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(EventDetailViewModel_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    private static final EventDetailViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new EventDetailViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
