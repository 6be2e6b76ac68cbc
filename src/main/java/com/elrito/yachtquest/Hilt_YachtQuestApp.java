package com.elrito.yachtquest;

import android.app.Application;

import androidx.annotation.CallSuper;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Base of the {@code @HiltAndroidApp} YachtQuestApp (what Hilt's Gradle plugin would put under
 * it): owns the singleton component and injects the app's fields in onCreate, before the app's
 * own onCreate body runs.
 */
public abstract class Hilt_YachtQuestApp extends Application implements GeneratedComponentManagerHolder {
  private boolean injected = false;

  private final ApplicationComponentManager componentManager = new ApplicationComponentManager(new ComponentSupplier() {
    @Override
    public Object get() {
      return DaggerYachtQuestApp_HiltComponents_SingletonC.builder()
          .applicationContextModule(new ApplicationContextModule(Hilt_YachtQuestApp.this))
          .build();
    }
  });

  @Override
  public final ApplicationComponentManager componentManager() {
    return componentManager;
  }

  @Override
  public final Object generatedComponent() {
    return this.componentManager().generatedComponent();
  }

  @CallSuper
  @Override
  public void onCreate() {
    hiltInternalInject();
    super.onCreate();
  }

  protected void hiltInternalInject() {
    if (!injected) {
      injected = true;
      // Safe: YachtQuestApp is the only subclass.
      ((YachtQuestApp_GeneratedInjector) generatedComponent()).injectYachtQuestApp(UnsafeCasts.<YachtQuestApp>unsafeCast(this));
    }
  }
}
