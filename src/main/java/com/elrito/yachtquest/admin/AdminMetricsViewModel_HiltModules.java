/*
 * Registers AdminMetricsViewModel with Hilt's view-model lookup through two Dagger modules that
 * share one fully qualified class-name string.
 */
package com.elrito.yachtquest.admin;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class AdminMetricsViewModel_HiltModules {
  private AdminMetricsViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Puts the injected view model into the ViewModel map under its class-name key, so a lookup by
     * that key yields this type.
     */
    @Binds
    @IntoMap
    @HiltViewModelMap
    @StringKey("com.elrito.yachtquest.admin.AdminMetricsViewModel")
    public abstract ViewModel binds(AdminMetricsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      return "com.elrito.yachtquest.admin.AdminMetricsViewModel";
    }
  }
}
