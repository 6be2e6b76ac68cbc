/*
 * Creates GpsChipVerifier objects from a Context provider. get() resolves the context and passes
 * it to newInstance, which constructs a new verifier on each call.
 */
package com.elrito.yachtquest.auth;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GpsChipVerifier_Factory implements Factory<GpsChipVerifier> {
  private final Provider<Context> appContextProvider;

  public GpsChipVerifier_Factory(Provider<Context> appContextProvider) {
    this.appContextProvider = appContextProvider;
  }

  @Override
  public GpsChipVerifier get() {
    // The context is fetched on every call rather than kept, so the factory holds only the
    // provider and not a Context.
    return newInstance(appContextProvider.get());
  }

  public static GpsChipVerifier_Factory create(Provider<Context> appContextProvider) {
    return new GpsChipVerifier_Factory(appContextProvider);
  }

  public static GpsChipVerifier newInstance(Context appContext) {
    return new GpsChipVerifier(appContext);
  }
}
