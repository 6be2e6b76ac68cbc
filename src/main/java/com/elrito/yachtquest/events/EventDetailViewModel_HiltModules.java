/*
 * Hooks EventDetailViewModel into Hilt. BindsModule maps the class name to the instance, typed as
 * a ViewModel, and KeyModule adds that name to the key set Hilt consults.
 */
package com.elrito.yachtquest.events;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class EventDetailViewModel_HiltModules {
  private EventDetailViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * This map key string must stay equal to the key-set string returned by KeyModule.provide().
     */
    @Binds
    @IntoMap
    @HiltViewModelMap
    @StringKey("com.elrito.yachtquest.events.EventDetailViewModel")
    public abstract ViewModel binds(EventDetailViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      return "com.elrito.yachtquest.events.EventDetailViewModel";
    }
  }
}
