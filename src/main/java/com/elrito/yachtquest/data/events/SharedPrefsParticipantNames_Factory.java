/*
 * Creates SharedPrefsParticipantNames objects from an Android Context supplied by a provider.
 * get() resolves the context on each call and passes it to newInstance, which constructs a new
 * instance.
 */
package com.elrito.yachtquest.data.events;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SharedPrefsParticipantNames_Factory implements Factory<SharedPrefsParticipantNames> {
  private final Provider<Context> contextProvider;

  public SharedPrefsParticipantNames_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public SharedPrefsParticipantNames get() {
    return newInstance(contextProvider.get());
  }

  /**
   * Wraps the provider without calling it, so no Context is needed until the first get().
   */
  public static SharedPrefsParticipantNames_Factory create(Provider<Context> contextProvider) {
    return new SharedPrefsParticipantNames_Factory(contextProvider);
  }

  /**
   * Direct constructor call for a caller that already holds a Context.
   */
  public static SharedPrefsParticipantNames newInstance(Context context) {
    return new SharedPrefsParticipantNames(context);
  }
}
