/*
 * Registers ReplayViewModel with Hilt's view model support in two parts. BindsModule puts it into
 * the HiltViewModelMap-qualified ViewModel map under its fully qualified class name. KeyModule
 * adds that same name to the matching key set.
 */
package com.elrito.yachtquest.replay;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class ReplayViewModel_HiltModules {
  private ReplayViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @HiltViewModelMap
    @StringKey("com.elrito.yachtquest.replay.ReplayViewModel")
    public abstract ViewModel binds(ReplayViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      // Must stay identical to the StringKey on binds, or the key set and the map would name
      // different entries.
      return "com.elrito.yachtquest.replay.ReplayViewModel";
    }
  }
}
