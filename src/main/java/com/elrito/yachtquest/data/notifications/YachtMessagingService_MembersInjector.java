/*
 * Fills the fcmTokenRepository field of a YachtMessagingService that already exists. injectMembers
 * takes one FcmTokenRepository from the provider stored by create or the constructor and writes it
 * through the static injectFcmTokenRepository. Callers can also use that method directly with a
 * value they already have.
 */
package com.elrito.yachtquest.data.notifications;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class YachtMessagingService_MembersInjector implements MembersInjector<YachtMessagingService> {
  private final Provider<FcmTokenRepository> fcmTokenRepositoryProvider;

  public YachtMessagingService_MembersInjector(
      Provider<FcmTokenRepository> fcmTokenRepositoryProvider) {
    this.fcmTokenRepositoryProvider = fcmTokenRepositoryProvider;
  }

  public static MembersInjector<YachtMessagingService> create(
      Provider<FcmTokenRepository> fcmTokenRepositoryProvider) {
    return new YachtMessagingService_MembersInjector(fcmTokenRepositoryProvider);
  }

  @Override
  public void injectMembers(YachtMessagingService instance) {
    injectFcmTokenRepository(instance, fcmTokenRepositoryProvider.get());
  }

  public static void injectFcmTokenRepository(YachtMessagingService instance,
      FcmTokenRepository fcmTokenRepository) {
    // This is a direct field write, so the field cannot be private, and a null value is stored as
    // given.
    instance.fcmTokenRepository = fcmTokenRepository;
  }
}
