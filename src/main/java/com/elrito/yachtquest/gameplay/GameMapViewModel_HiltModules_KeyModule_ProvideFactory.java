/*
 * Exposes KeyModule's view-model key as a Factory. provide() throws if the key comes back null,
 * and create() always returns the one shared instance held in InstanceHolder.
 */
package com.elrito.yachtquest.gameplay;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class GameMapViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static GameMapViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(GameMapViewModel_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    private static final GameMapViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new GameMapViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
