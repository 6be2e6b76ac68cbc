/*
 * Declares the single hook that fills a SimulatorForegroundService's injected members.
 */
package com.elrito.yachtquest.gameplay.simulator;

public interface SimulatorForegroundService_GeneratedInjector {
  void injectSimulatorForegroundService(SimulatorForegroundService simulatorForegroundService);
}
