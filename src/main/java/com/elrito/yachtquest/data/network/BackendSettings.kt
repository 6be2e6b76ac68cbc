package com.elrito.yachtquest.data.network

import com.elrito.yachtquest.BuildConfig

/**
 * Where the game backend lives. Retrofit and the socket gateway both read [baseUrl]; the system
 * property `yachtquest.baseUrl` points it elsewhere (tests and the start command aim it at the
 * backend stand-in on this machine).
 */
object BackendSettings {
    const val BASE_URL_PROPERTY = "yachtquest.baseUrl"

    val baseUrl: String
        get() = System.getProperty(BASE_URL_PROPERTY) ?: BuildConfig.BASE_URL
}
