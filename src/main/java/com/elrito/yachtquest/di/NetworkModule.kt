package com.elrito.yachtquest.di

import com.elrito.yachtquest.data.auth.TokenStorage
import com.elrito.yachtquest.data.network.AdminApi
import com.elrito.yachtquest.data.network.AuthApi
import com.elrito.yachtquest.data.network.BackendSettings
import com.elrito.yachtquest.data.network.EventsApi
import com.elrito.yachtquest.data.network.UsersApi
import com.elrito.yachtquest.data.network.dto.RefreshTokenRequest
import com.elrito.yachtquest.data.time.ServerClock
import com.squareup.moshi.Moshi
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Provider
import javax.inject.Singleton
import kotlinx.coroutines.runBlocking
import okhttp3.Authenticator
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/** HTTP stack: one OkHttp client with the session token, one Retrofit on the backend's base URL. */
@Module
@InstallIn(SingletonComponent::class)
object NetworkModule {

    /**
     * Every request carries the stored access token. A 401 is answered once by refreshing the
     * tokens through [AuthApi.refresh] (taken from a Provider: the API itself needs this client)
     * and repeating the request; when that fails the 401 reaches the caller. Replies also set
     * [ServerClock] from their `Date` header until a finer source (the socket ping) has synced it.
     */
    @Provides
    @Singleton
    fun provideOkHttpClient(
        tokenStorage: TokenStorage,
        serverClock: ServerClock,
        authApiProvider: Provider<AuthApi>,
    ): OkHttpClient {
        val refreshLock = Any()
        return OkHttpClient.Builder()
            .addInterceptor(Interceptor { chain ->
                val token = tokenStorage.accessToken
                val request = chain.request()
                chain.proceed(if (token.isNullOrBlank()) request else request.withBearer(token))
            })
            .addInterceptor(Interceptor { chain ->
                val response = chain.proceed(chain.request())
                // `Date` has whole seconds, so the server time is taken mid-second.
                if (!serverClock.isSynced) {
                    response.headers.getDate("Date")?.let { date ->
                        serverClock.sync(response.sentRequestAtMillis, date.time + 500, response.receivedResponseAtMillis)
                    }
                }
                response
            })
            .authenticator(Authenticator { _, response ->
                val request = response.request
                // One retry per request, and never for the sign-in calls themselves.
                if (response.priorResponse != null || request.url.encodedPath.contains("/auth/")) {
                    return@Authenticator null
                }
                synchronized(refreshLock) {
                    val sent = request.header(AUTHORIZATION)?.removePrefix(BEARER)
                    val current = tokenStorage.accessToken
                    // Another request refreshed the tokens while this one waited.
                    if (!current.isNullOrBlank() && current != sent) return@Authenticator request.withBearer(current)
                    val refreshToken = tokenStorage.refreshToken ?: return@Authenticator null
                    val refreshed = runCatching {
                        runBlocking { authApiProvider.get().refresh(RefreshTokenRequest(refreshToken)) }
                    }.getOrNull() ?: return@Authenticator null
                    tokenStorage.accessToken = refreshed.accessToken
                    tokenStorage.refreshToken = refreshed.refreshToken
                    request.withBearer(refreshed.accessToken)
                }
            })
            .build()
    }

    @Provides
    @Singleton
    fun provideMoshi(): Moshi = Moshi.Builder().build()

    @Provides
    @Singleton
    fun provideRetrofit(client: OkHttpClient, moshi: Moshi): Retrofit = Retrofit.Builder()
        .baseUrl(BackendSettings.baseUrl)
        .client(client)
        .addConverterFactory(MoshiConverterFactory.create(moshi))
        .build()

    @Provides
    @Singleton
    fun provideAuthApi(retrofit: Retrofit): AuthApi = retrofit.create(AuthApi::class.java)

    @Provides
    @Singleton
    fun provideEventsApi(retrofit: Retrofit): EventsApi = retrofit.create(EventsApi::class.java)

    @Provides
    @Singleton
    fun provideUsersApi(retrofit: Retrofit): UsersApi = retrofit.create(UsersApi::class.java)

    @Provides
    @Singleton
    fun provideAdminApi(retrofit: Retrofit): AdminApi = retrofit.create(AdminApi::class.java)

    private const val AUTHORIZATION = "Authorization"
    private const val BEARER = "Bearer "

    private fun Request.withBearer(token: String): Request =
        newBuilder().header(AUTHORIZATION, BEARER + token).build()
}
