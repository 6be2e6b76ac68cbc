/*
 * Declares the Dagger entry point that fills a YachtMessagingService's injected fields.
 */
package com.elrito.yachtquest.data.notifications;

public interface YachtMessagingService_GeneratedInjector {
  void injectYachtMessagingService(YachtMessagingService yachtMessagingService);
}
