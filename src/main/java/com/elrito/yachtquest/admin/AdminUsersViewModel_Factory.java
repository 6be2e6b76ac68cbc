/*
 * Supplies AdminUsersViewModel instances to Dagger. get() resolves an AdminApi and hands it to
 * newInstance, which calls the constructor, so every call produces a separate view model.
 */
package com.elrito.yachtquest.admin;

import com.elrito.yachtquest.data.network.AdminApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AdminUsersViewModel_Factory implements Factory<AdminUsersViewModel> {
  private final Provider<AdminApi> adminApiProvider;

  public AdminUsersViewModel_Factory(Provider<AdminApi> adminApiProvider) {
    this.adminApiProvider = adminApiProvider;
  }

  @Override
  public AdminUsersViewModel get() {
    return newInstance(adminApiProvider.get());
  }

  /**
   * Keeps the provider unresolved, so no AdminApi is needed until get() runs.
   */
  public static AdminUsersViewModel_Factory create(Provider<AdminApi> adminApiProvider) {
    return new AdminUsersViewModel_Factory(adminApiProvider);
  }

  public static AdminUsersViewModel newInstance(AdminApi adminApi) {
    return new AdminUsersViewModel(adminApi);
  }
}
