package com.elrito.yachtquest.di

import com.elrito.yachtquest.gameplay.SoundPlayer
import com.elrito.yachtquest.gameplay.CaptureSoundPlayer
import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

@Module
@InstallIn(SingletonComponent::class)
abstract class SoundModule {

    @Binds
    abstract fun bindSoundPlayer(impl: CaptureSoundPlayer): SoundPlayer
}
