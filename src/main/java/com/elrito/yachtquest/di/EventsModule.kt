/*
 * Makes EventsRepository the object injected wherever an EventsDataSource is requested, app-wide.
 */
package com.elrito.yachtquest.di

import com.elrito.yachtquest.data.events.EventsDataSource
import com.elrito.yachtquest.data.events.EventsRepository
import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

@Module
@InstallIn(SingletonComponent::class)
abstract class EventsModule {

    @Binds
    abstract fun bindEventsDataSource(impl: EventsRepository): EventsDataSource
}
