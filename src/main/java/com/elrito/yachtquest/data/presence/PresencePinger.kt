/*
 * Pings the backend through EventsApi once a minute, in a loop launched on the caller's scope.
 * start does nothing while already active, and stop clears the flag and cancels the loop.
 */
package com.elrito.yachtquest.data.presence

import android.util.Log
import com.elrito.yachtquest.data.network.EventsApi
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Singleton
class PresencePinger @Inject constructor(
    private val api: EventsApi,
) {
    private val tag = "PresencePinger"

    /**
     * Volatile so the loop sees a stop() called from another thread.
     */
    @Volatile
    private var active = false
    private var loop: Job? = null

    fun start(scope: CoroutineScope) {
        if (active) return
        active = true
        Log.d(tag, "start")
        loop = scope.launch {
            while (active) {
                // A failed ping is only logged, so a network error never ends the loop.
                try {
                    api.ping()
                    Log.d(tag, "ping OK")
                } catch (e: Exception) {
                    Log.w(tag, "ping FAIL: ${e.message}")
                }
                // The first ping goes out at once; each later one follows 60 seconds after the
                // previous attempt.
                delay(60_000L)
            }
        }
    }

    fun stop() {
        Log.d(tag, "stop")
        active = false
        // Cancelled at once, so a start() before the delay ends never leaves two loops running.
        loop?.cancel()
    }
}
