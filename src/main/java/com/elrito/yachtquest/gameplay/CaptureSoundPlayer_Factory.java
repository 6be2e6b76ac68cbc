/*
 * Builds a CaptureSoundPlayer from a Context supplied through a Provider. get() fetches the
 * Context only when it is called, then passes it through newInstance to the constructor, so each
 * get() returns a new player object.
 */
package com.elrito.yachtquest.gameplay;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CaptureSoundPlayer_Factory implements Factory<CaptureSoundPlayer> {
  private final Provider<Context> contextProvider;

  public CaptureSoundPlayer_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public CaptureSoundPlayer get() {
    return newInstance(contextProvider.get());
  }

  public static CaptureSoundPlayer_Factory create(Provider<Context> contextProvider) {
    return new CaptureSoundPlayer_Factory(contextProvider);
  }

  public static CaptureSoundPlayer newInstance(Context context) {
    return new CaptureSoundPlayer(context);
  }
}
