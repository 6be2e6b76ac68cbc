/*
 * Registers GameMapViewModel with Hilt's view-model lookup. KeyModule adds the class name to a key
 * set, and BindsModule maps that same name to the view model.
 */
package com.elrito.yachtquest.gameplay;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class GameMapViewModel_HiltModules {
  private GameMapViewModel_HiltModules() {}

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {}

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      return "com.elrito.yachtquest.gameplay.GameMapViewModel";
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {}

    @Binds
    @IntoMap
    @HiltViewModelMap
    @StringKey("com.elrito.yachtquest.gameplay.GameMapViewModel")
    public abstract ViewModel binds(GameMapViewModel vm);
  }
}
