/*
 * Turns ConnectivityManager callbacks into a cold flow of Online and Offline states, with one
 * callback registration per collector. The callback tracks every network that has the internet and
 * validated capabilities in a set, so Offline is sent only once the last of them is lost. The
 * registration is removed when the collector cancels.
 */
package com.elrito.yachtquest.data.location

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/**
 * Observes connectivity transitions via [ConnectivityManager.NetworkCallback]
 * and emits a [NetworkState] flow.
 */
@Singleton
class NetworkObserver @Inject constructor(
    @ApplicationContext private val context: Context,
) {
    fun observe(): Flow<NetworkState> = callbackFlow {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val request = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            .build()

        // Several networks can be up at once, such as Wi-Fi and cellular, and losing just one of
        // them must not report Offline.
        val active = mutableSetOf<Network>()

        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                active += network
                trySend(NetworkState.Online)
            }

            override fun onLost(network: Network) {
                active -= network
                if (active.isEmpty()) trySend(NetworkState.Offline)
            }
        }
        cm.registerNetworkCallback(request, callback)
        // Emit initial state.
        val currentlyOnline = cm.activeNetwork != null
        // The starting value is sent after registration and depends only on whether any active
        // network exists.
        trySend(if (currentlyOnline) NetworkState.Online else NetworkState.Offline)

        awaitClose { cm.unregisterNetworkCallback(callback) }
    }
}
