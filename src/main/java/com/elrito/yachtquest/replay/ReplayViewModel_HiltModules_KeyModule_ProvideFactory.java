/*
 * Exposes the ReplayViewModel key string from KeyModule.provide as a Factory, through one shared
 * instance.
 */
package com.elrito.yachtquest.replay;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ReplayViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static ReplayViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // checkNotNullFromProvides throws if the provider method returns null, so a missing key fails
    // at injection time.
    return Preconditions.checkNotNullFromProvides(ReplayViewModel_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    /**
     * Built lazily by the holder-class idiom the first time create runs, then reused by every
     * later call.
     */
    private static final ReplayViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ReplayViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
