/*
 * Registers EventListViewModel for Hilt lookup by class name. BindsModule adds the instance to the
 * ViewModel map, and KeyModule adds the matching key string to the key set.
 */
package com.elrito.yachtquest.events;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class EventListViewModel_HiltModules {
  private EventListViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @HiltViewModelMap
    @StringKey("com.elrito.yachtquest.events.EventListViewModel")
    public abstract ViewModel binds(EventListViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Must return the same string as the StringKey on binds, so both bindings name one ViewModel.
     */
    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      return "com.elrito.yachtquest.events.EventListViewModel";
    }
  }
}
