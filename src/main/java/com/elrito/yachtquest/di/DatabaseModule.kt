/*
 * Supplies the Room database and its DAO to the app-wide component.
 */
package com.elrito.yachtquest.di

import android.content.Context
import androidx.room.Room
import com.elrito.yachtquest.data.local.PendingGpsPointDao
import com.elrito.yachtquest.data.local.YachtDatabase
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

/** The app's Room database (the offline GPS buffer). */
@Module
@InstallIn(SingletonComponent::class)
object DatabaseModule {

    /**
     * Singleton-scoped, so every injection shares one database instance for the file
     * "yachtquest.db".
     */
    @Provides
    @Singleton
    fun provideYachtDatabase(@ApplicationContext context: Context): YachtDatabase =
        Room.databaseBuilder(context, YachtDatabase::class.java, "yachtquest.db").build()

    /**
     * Unscoped: each request asks the shared database for its DAO.
     */
    @Provides
    fun providePendingGpsPointDao(db: YachtDatabase): PendingGpsPointDao = db.pendingGpsPointDao()
}
