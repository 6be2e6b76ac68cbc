/*
 * Provides the AdminCreateEventViewModel key string to Dagger's set multibinding by calling
 * KeyModule.provide() and null-checking the result.
 */
package com.elrito.yachtquest.events;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AdminCreateEventViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static AdminCreateEventViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(AdminCreateEventViewModel_HiltModules.KeyModule.provide());
  }

  /**
   * Holder idiom: the one stateless factory is created lazily on the first create() and reused for
   * every later call.
   */
  private static final class InstanceHolder {
    private static final AdminCreateEventViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AdminCreateEventViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
