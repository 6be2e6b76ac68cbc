/*
 * Registers AdminCreateEventViewModel with Hilt's ViewModel lookup. BindsModule puts the instance
 * into the ViewModel map, and KeyModule adds the same class-name string to the key set. Both
 * strings must stay identical to the class's fully qualified name, because Hilt looks ViewModels
 * up by that name.
 */
package com.elrito.yachtquest.events;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class AdminCreateEventViewModel_HiltModules {
  private AdminCreateEventViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @HiltViewModelMap
    @StringKey("com.elrito.yachtquest.events.AdminCreateEventViewModel")
    public abstract ViewModel binds(AdminCreateEventViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      return "com.elrito.yachtquest.events.AdminCreateEventViewModel";
    }
  }
}
