/*
 * Registers AuthViewModel with Hilt's view-model lookup through two modules that must carry the
 * same fully qualified class-name key.
 */
package com.elrito.yachtquest.auth;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class AuthViewModel_HiltModules {
  private AuthViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Binds the injected AuthViewModel into the ViewModel map, keyed by its class name, so that
     * key resolves to this view model.
     */
    @Binds
    @IntoMap
    @HiltViewModelMap
    @StringKey("com.elrito.yachtquest.auth.AuthViewModel")
    public abstract ViewModel binds(AuthViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      return "com.elrito.yachtquest.auth.AuthViewModel";
    }
  }
}
