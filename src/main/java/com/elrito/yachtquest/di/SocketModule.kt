package com.elrito.yachtquest.di

import com.elrito.yachtquest.data.socket.SocketGateway
import com.elrito.yachtquest.data.socket.SocketGatewayImpl
import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

@Module
@InstallIn(SingletonComponent::class)
abstract class SocketModule {

    @Binds
    abstract fun bindSocketGateway(impl: SocketGatewayImpl): SocketGateway
}
