/*
 * Exposes the ParticipantNames interface by resolving the SharedPrefsParticipantNames
 * implementation and passing it through StorageModule, so consumers depend on the interface while
 * this factory picks the concrete type.
 */
package com.elrito.yachtquest.di;

import com.elrito.yachtquest.data.events.ParticipantNames;
import com.elrito.yachtquest.data.events.SharedPrefsParticipantNames;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class StorageModule_ProvideParticipantNamesFactory implements Factory<ParticipantNames> {
  private final Provider<SharedPrefsParticipantNames> implProvider;

  public StorageModule_ProvideParticipantNamesFactory(
      Provider<SharedPrefsParticipantNames> implProvider) {
    this.implProvider = implProvider;
  }

  @Override
  public ParticipantNames get() {
    return provideParticipantNames(implProvider.get());
  }

  public static StorageModule_ProvideParticipantNamesFactory create(
      Provider<SharedPrefsParticipantNames> implProvider) {
    return new StorageModule_ProvideParticipantNamesFactory(implProvider);
  }

  public static ParticipantNames provideParticipantNames(SharedPrefsParticipantNames impl) {
    // Whatever StorageModule returns for the given implementation is null-checked; a null throws
    // here rather than reaching injected code.
    return Preconditions.checkNotNullFromProvides(StorageModule.INSTANCE.provideParticipantNames(impl));
  }
}
