/*
 * Builds AndroidPositionServices objects for Dagger. get takes a Context from the provider stored
 * at construction and passes it to newInstance, so each get call constructs a new instance. create
 * only forwards to the constructor, and newInstance serves callers that already hold a Context.
 */
package com.elrito.yachtquest.data.location;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AndroidPositionServices_Factory implements Factory<AndroidPositionServices> {
  private final Provider<Context> contextProvider;

  public AndroidPositionServices_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AndroidPositionServices get() {
    return newInstance(contextProvider.get());
  }

  public static AndroidPositionServices_Factory create(Provider<Context> contextProvider) {
    return new AndroidPositionServices_Factory(contextProvider);
  }

  public static AndroidPositionServices newInstance(Context context) {
    return new AndroidPositionServices(context);
  }
}
