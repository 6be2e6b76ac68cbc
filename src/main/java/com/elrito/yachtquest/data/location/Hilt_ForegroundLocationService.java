/*
 * Base class that fills the location service's injected fields when the system creates it, using a
 * component obtained through a ServiceComponentManager. The manager is created lazily under a
 * lock, and the injected flag makes any repeat call of inject() do nothing.
 */
package com.elrito.yachtquest.data.location;

import android.app.Service;

import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Base of the {@code @AndroidEntryPoint} ForegroundLocationService: injects its fields in onCreate, before the
 * service's own onCreate body runs.
 */
public abstract class Hilt_ForegroundLocationService extends Service implements GeneratedComponentManagerHolder {
  /**
   * Volatile, so the double-checked null test in componentManager() sees a fully built manager
   * from any thread.
   */
  private volatile ServiceComponentManager componentManager;

  private final Object componentManagerLock = new Object();

  private boolean injected = false;

  @Override
  public void onCreate() {
    // Injection comes before Service.onCreate, so a subclass that calls super.onCreate() first can
    // use its fields as soon as that call returns.
    inject();
    super.onCreate();
  }

  @Override
  public final Object generatedComponent() {
    return this.componentManager().generatedComponent();
  }

  /**
   * Overridable hook. Because of the lock and the second null check, componentManager() calls it
   * at most once per instance.
   */
  protected ServiceComponentManager createComponentManager() {
    return new ServiceComponentManager(this);
  }

  @Override
  public final ServiceComponentManager componentManager() {
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  protected void inject() {
    if (!injected) {
      injected = true;
      // Safe: ForegroundLocationService is the only subclass.
      ((ForegroundLocationService_GeneratedInjector) this.generatedComponent()).injectForegroundLocationService(UnsafeCasts.<ForegroundLocationService>unsafeCast(this));
    }
  }
}
