/*
 * Supplies the UsersApi by asking its Retrofit provider on each get() and passing the result to
 * NetworkModule.provideUsersApi. The static create and provide methods serve callers with or
 * without an instance.
 */
package com.elrito.yachtquest.di;

import com.elrito.yachtquest.data.network.UsersApi;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideUsersApiFactory implements Factory<UsersApi> {
  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvideUsersApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public UsersApi get() {
    return provideUsersApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvideUsersApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideUsersApiFactory(retrofitProvider);
  }

  public static UsersApi provideUsersApi(Retrofit retrofit) {
    // Throws a NullPointerException if the module returns null.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideUsersApi(retrofit));
  }
}
