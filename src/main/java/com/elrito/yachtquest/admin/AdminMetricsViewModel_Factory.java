/*
 * Supplies AdminMetricsViewModel instances to Dagger. get() resolves an AdminApi from the stored
 * provider and passes it to newInstance, which calls the constructor directly, so each call yields
 * a new view model.
 */
package com.elrito.yachtquest.admin;

import com.elrito.yachtquest.data.network.AdminApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AdminMetricsViewModel_Factory implements Factory<AdminMetricsViewModel> {
  private final Provider<AdminApi> adminApiProvider;

  public AdminMetricsViewModel_Factory(Provider<AdminApi> adminApiProvider) {
    this.adminApiProvider = adminApiProvider;
  }

  @Override
  public AdminMetricsViewModel get() {
    return newInstance(adminApiProvider.get());
  }

  /**
   * Only stores the provider and does not resolve it, so no AdminApi is needed until the first
   * get().
   */
  public static AdminMetricsViewModel_Factory create(Provider<AdminApi> adminApiProvider) {
    return new AdminMetricsViewModel_Factory(adminApiProvider);
  }

  public static AdminMetricsViewModel newInstance(AdminApi adminApi) {
    return new AdminMetricsViewModel(adminApi);
  }
}
