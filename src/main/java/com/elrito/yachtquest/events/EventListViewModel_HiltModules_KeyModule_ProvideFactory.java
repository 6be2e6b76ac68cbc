/*
 * Gets the EventListViewModel key string from KeyModule for the key set and throws if it comes
 * back null.
 */
package com.elrito.yachtquest.events;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class EventListViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static EventListViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(EventListViewModel_HiltModules.KeyModule.provide());
  }

  /**
   * The single factory is built lazily here and shared by every create() call.
   */
  private static final class InstanceHolder {
    private static final EventListViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new EventListViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
