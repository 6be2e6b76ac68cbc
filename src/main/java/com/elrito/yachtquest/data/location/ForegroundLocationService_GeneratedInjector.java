/*
 * Declares the Dagger entry point that fills a ForegroundLocationService's injected fields.
 */
package com.elrito.yachtquest.data.location;

public interface ForegroundLocationService_GeneratedInjector {
  void injectForegroundLocationService(ForegroundLocationService foregroundLocationService);
}
