/*
 * Supplies ServerClock objects for Dagger; each get() builds a fresh clock through newInstance().
 */
package com.elrito.yachtquest.data.time;

import dagger.internal.Factory;

public final class ServerClock_Factory implements Factory<ServerClock> {
  @Override
  public ServerClock get() {
    return newInstance();
  }

  public static ServerClock_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static ServerClock newInstance() {
    return new ServerClock();
  }

  /**
   * Lazy holder: the single factory object is built on the first create() call and reused after
   * that.
   */
  private static final class InstanceHolder {
    private static final ServerClock_Factory INSTANCE = new ServerClock_Factory();
  }
}
