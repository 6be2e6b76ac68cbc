/*
 * Registers ResultsViewModel with Hilt's view model support. BindsModule maps it as a ViewModel
 * under its fully qualified class name in the HiltViewModelMap-qualified map. KeyModule
 * contributes the same name to the matching key set.
 */
package com.elrito.yachtquest.results;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class ResultsViewModel_HiltModules {
  private ResultsViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @HiltViewModelMap
    @StringKey("com.elrito.yachtquest.results.ResultsViewModel")
    public abstract ViewModel binds(ResultsViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      // Has to match the StringKey on binds exactly, otherwise the key set and the map would refer
      // to different entries.
      return "com.elrito.yachtquest.results.ResultsViewModel";
    }
  }
}
