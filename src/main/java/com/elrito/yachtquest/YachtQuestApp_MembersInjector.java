/*
 * Sets YachtQuestApp's workerFactory: injectMembers takes a HiltWorkerFactory from the held
 * provider, and the static injectWorkerFactory only assigns, so a caller that already holds a
 * factory can skip the provider.
 */
package com.elrito.yachtquest;

import androidx.hilt.work.HiltWorkerFactory;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class YachtQuestApp_MembersInjector implements MembersInjector<YachtQuestApp> {
  private final Provider<HiltWorkerFactory> workerFactoryProvider;

  public YachtQuestApp_MembersInjector(Provider<HiltWorkerFactory> workerFactoryProvider) {
    this.workerFactoryProvider = workerFactoryProvider;
  }

  public static MembersInjector<YachtQuestApp> create(
      Provider<HiltWorkerFactory> workerFactoryProvider) {
    return new YachtQuestApp_MembersInjector(workerFactoryProvider);
  }

  @Override
  public void injectMembers(YachtQuestApp instance) {
    // The factory's worker bindings come from the worker modules listed on SingletonC.
    injectWorkerFactory(instance, workerFactoryProvider.get());
  }

  public static void injectWorkerFactory(YachtQuestApp instance, HiltWorkerFactory workerFactory) {
    instance.workerFactory = workerFactory;
  }
}
