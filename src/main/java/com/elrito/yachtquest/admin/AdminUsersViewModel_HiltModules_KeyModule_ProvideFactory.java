/*
 * Exposes KeyModule.provide() as a Factory<String> so Dagger can inject the AdminUsersViewModel
 * key. get() always returns the same constant after a null check.
 */
package com.elrito.yachtquest.admin;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AdminUsersViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static AdminUsersViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // Because the factory has no fields, a single instance is shared; the nested holder builds it
    // on first use.
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // A null from the module method makes checkNotNullFromProvides throw, so a null key never
    // reaches the set.
    return Preconditions.checkNotNullFromProvides(AdminUsersViewModel_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    private static final AdminUsersViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AdminUsersViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
