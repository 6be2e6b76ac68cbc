/*
 * Builds AuthViewModel instances from four dependencies: an AuthRepository, a GpsChipVerifier, an
 * FcmTokenRepository and an EmailHistoryStorage. The constructor and create() only store the four
 * providers, and nothing is resolved until get(). On each call get() asks every provider once and
 * hands the results to newInstance in constructor order.
 */
package com.elrito.yachtquest.auth;

import com.elrito.yachtquest.data.auth.AuthRepository;
import com.elrito.yachtquest.data.auth.EmailHistoryStorage;
import com.elrito.yachtquest.data.notifications.FcmTokenRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AuthViewModel_Factory implements Factory<AuthViewModel> {
  private final Provider<AuthRepository> repositoryProvider;

  private final Provider<GpsChipVerifier> gpsVerifierProvider;

  private final Provider<FcmTokenRepository> fcmTokenRepositoryProvider;

  private final Provider<EmailHistoryStorage> emailHistoryStorageProvider;

  /**
   * Providers are kept unresolved, so building the factory does not create any repository,
   * verifier or storage object.
   */
  public AuthViewModel_Factory(Provider<AuthRepository> repositoryProvider,
      Provider<GpsChipVerifier> gpsVerifierProvider,
      Provider<FcmTokenRepository> fcmTokenRepositoryProvider,
      Provider<EmailHistoryStorage> emailHistoryStorageProvider) {
    this.repositoryProvider = repositoryProvider;
    this.gpsVerifierProvider = gpsVerifierProvider;
    this.fcmTokenRepositoryProvider = fcmTokenRepositoryProvider;
    this.emailHistoryStorageProvider = emailHistoryStorageProvider;
  }

  @Override
  public AuthViewModel get() {
    // Providers are queried left to right on every call, so a new view model is made each time,
    // while the providers decide whether their objects are shared.
    return newInstance(repositoryProvider.get(), gpsVerifierProvider.get(), fcmTokenRepositoryProvider.get(), emailHistoryStorageProvider.get());
  }

  public static AuthViewModel_Factory create(Provider<AuthRepository> repositoryProvider,
      Provider<GpsChipVerifier> gpsVerifierProvider,
      Provider<FcmTokenRepository> fcmTokenRepositoryProvider,
      Provider<EmailHistoryStorage> emailHistoryStorageProvider) {
    return new AuthViewModel_Factory(repositoryProvider, gpsVerifierProvider, fcmTokenRepositoryProvider, emailHistoryStorageProvider);
  }

  /**
   * Calls the constructor directly with dependencies that are already resolved, so a caller
   * holding the four objects can build a view model without any providers.
   */
  public static AuthViewModel newInstance(AuthRepository repository, GpsChipVerifier gpsVerifier,
      FcmTokenRepository fcmTokenRepository, EmailHistoryStorage emailHistoryStorage) {
    return new AuthViewModel(repository, gpsVerifier, fcmTokenRepository, emailHistoryStorage);
  }
}
