/*
 * Supplies the AdminApi by asking its Retrofit provider on each get() and passing the result to
 * NetworkModule.provideAdminApi. The static create and provide methods serve callers with or
 * without an instance.
 */
package com.elrito.yachtquest.di;

import com.elrito.yachtquest.data.network.AdminApi;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideAdminApiFactory implements Factory<AdminApi> {
  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvideAdminApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public AdminApi get() {
    return provideAdminApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvideAdminApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideAdminApiFactory(retrofitProvider);
  }

  public static AdminApi provideAdminApi(Retrofit retrofit) {
    // Throws a NullPointerException if the module returns null.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideAdminApi(retrofit));
  }
}
