/*
 * Wraps KeyModule.provide() as a Factory<String> so Dagger can supply the AdminMetricsViewModel
 * key. Every get() returns the same constant string after a null check.
 */
package com.elrito.yachtquest.admin;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AdminMetricsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static AdminMetricsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // The factory has no state, so one shared instance is handed out; the holder class creates it
    // lazily on first access.
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // checkNotNullFromProvides throws if the module method returns null, so a null key fails here
    // instead of entering the set.
    return Preconditions.checkNotNullFromProvides(AdminMetricsViewModel_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    private static final AdminMetricsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AdminMetricsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
