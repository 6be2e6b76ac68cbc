/*
 * Builds a SimulatorEngine from a PendingGpsBuffer supplied through a Provider. get() reads the
 * buffer only when called and passes it through newInstance to the constructor, so every get()
 * creates a separate engine.
 */
package com.elrito.yachtquest.gameplay.simulator;

import com.elrito.yachtquest.data.location.PendingGpsBuffer;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SimulatorEngine_Factory implements Factory<SimulatorEngine> {
  private final Provider<PendingGpsBuffer> bufferProvider;

  public SimulatorEngine_Factory(Provider<PendingGpsBuffer> bufferProvider) {
    this.bufferProvider = bufferProvider;
  }

  @Override
  public SimulatorEngine get() {
    return newInstance(bufferProvider.get());
  }

  public static SimulatorEngine_Factory create(Provider<PendingGpsBuffer> bufferProvider) {
    return new SimulatorEngine_Factory(bufferProvider);
  }

  public static SimulatorEngine newInstance(PendingGpsBuffer buffer) {
    return new SimulatorEngine(buffer);
  }
}
