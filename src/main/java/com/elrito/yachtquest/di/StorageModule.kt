package com.elrito.yachtquest.di

import android.content.Context
import com.elrito.yachtquest.data.auth.EmailHistoryStorage
import com.elrito.yachtquest.data.auth.SessionInfo
import com.elrito.yachtquest.data.auth.SharedPrefsEmailHistoryStorage
import com.elrito.yachtquest.data.auth.TokenStorageSessionInfo
import com.elrito.yachtquest.data.events.ParticipantNames
import com.elrito.yachtquest.data.events.SharedPrefsParticipantNames
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent

/** Small on-device stores, handed out by their interfaces. */
@Module
@InstallIn(SingletonComponent::class)
object StorageModule {

    @Provides
    fun provideEmailHistoryStorage(@ApplicationContext context: Context): EmailHistoryStorage =
        SharedPrefsEmailHistoryStorage(context)

    @Provides
    fun provideParticipantNames(impl: SharedPrefsParticipantNames): ParticipantNames = impl

    @Provides
    fun provideSessionInfo(impl: TokenStorageSessionInfo): SessionInfo = impl
}
