/*
 * Maps the three location interfaces to their implementations in the app-wide component, so
 * consumers depend only on the interfaces.
 */
package com.elrito.yachtquest.di

import com.elrito.yachtquest.data.location.AndroidPositionServices
import com.elrito.yachtquest.data.location.GpsPointUploader
import com.elrito.yachtquest.data.location.PendingGpsBuffer
import com.elrito.yachtquest.data.location.PositionServices
import com.elrito.yachtquest.data.location.RoomPendingGpsBuffer
import com.elrito.yachtquest.data.location.SocketGpsPointUploader
import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

@Module
@InstallIn(SingletonComponent::class)
abstract class LocationModule {

    /**
     * Swapping an implementation means changing only the parameter type of the matching method
     * here.
     */
    @Binds
    abstract fun bindPendingGpsBuffer(impl: RoomPendingGpsBuffer): PendingGpsBuffer

    @Binds
    abstract fun bindGpsPointUploader(impl: SocketGpsPointUploader): GpsPointUploader

    @Binds
    abstract fun bindPositionServices(impl: AndroidPositionServices): PositionServices
}
