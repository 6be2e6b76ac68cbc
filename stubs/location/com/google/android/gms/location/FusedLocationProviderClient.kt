// Stand-in for Google Play services' fused location provider (com.google.android.gms.location).
// Play services can't be had in this build, so this small replacement keeps only the members the
// app calls and serves them from the platform's LocationManager (GPS provider): a fix that
// LocationManager delivers (on a device, or handed to Robolectric's ShadowLocationManager)
// reaches the callbacks and tasks below. Tasks are the real play-services-tasks.
package com.google.android.gms.location

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.CancellationToken
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks

object LocationServices {
    @JvmStatic
    fun getFusedLocationProviderClient(context: Context): FusedLocationProviderClient =
        FusedLocationProviderClient(context.applicationContext ?: context)
}

/** Only PRIORITY_HIGH_ACCURACY is asked for; it is served by the GPS provider. */
object Priority {
    const val PRIORITY_HIGH_ACCURACY = 100
}

/**
 * Serves location requests from [LocationManager.GPS_PROVIDER]. Registrations are kept per
 * callback for the whole process, so a callback removed through another client instance is
 * removed too.
 */
class FusedLocationProviderClient internal constructor(context: Context) {

    private val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    /**
     * One fresh fix. The task succeeds with the fix, or with null when none came within the
     * request's duration; it fails when the permission is missing and is cancelled with the token.
     */
    @SuppressLint("MissingPermission")
    fun getCurrentLocation(request: CurrentLocationRequest, cancellationToken: CancellationToken?): Task<Location?> {
        val source = if (cancellationToken != null) TaskCompletionSource<Location?>(cancellationToken)
            else TaskCompletionSource<Location?>()
        val handler = Handler(Looper.getMainLooper())
        val listener = object : GpsListener() {
            override fun onLocationChanged(location: Location) {
                manager.removeUpdates(this)
                source.trySetResult(location)
            }
        }
        val timeout = Runnable {
            manager.removeUpdates(listener)
            source.trySetResult(null)
        }
        try {
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0f, listener, Looper.getMainLooper())
        } catch (e: SecurityException) {
            source.trySetException(e)
            return source.task
        }
        if (request.durationMillis != Long.MAX_VALUE) handler.postDelayed(timeout, request.durationMillis)
        cancellationToken?.onCanceledRequested { manager.removeUpdates(listener) }
        source.task.addOnCompleteListener { handler.removeCallbacks(timeout) }
        return source.task
    }

    /**
     * Delivers each fix to [callback] on [looper], no faster than the request's minimum update
     * interval, until [LocationRequest.maxUpdates] fixes were delivered or the callback is removed.
     * Throws SecurityException when the location permission is missing.
     */
    @SuppressLint("MissingPermission")
    fun requestLocationUpdates(request: LocationRequest, callback: LocationCallback, looper: Looper): Task<Void?> {
        removeLocationUpdates(callback)
        val listener = object : GpsListener() {
            private var delivered = 0
            override fun onLocationChanged(location: Location) {
                if (delivered >= request.maxUpdates) return
                delivered++
                if (delivered >= request.maxUpdates) removeLocationUpdates(callback)
                callback.onLocationResult(LocationResult(listOf(location)))
            }
        }
        synchronized(registrations) { registrations[callback] = listener }
        try {
            manager.requestLocationUpdates(
                LocationManager.GPS_PROVIDER, request.minUpdateIntervalMillis, 0f, listener, looper
            )
        } catch (e: SecurityException) {
            synchronized(registrations) { registrations.remove(callback) }
            throw e
        }
        return Tasks.forResult(null)
    }

    fun removeLocationUpdates(callback: LocationCallback): Task<Void?> {
        val listener = synchronized(registrations) { registrations.remove(callback) }
        if (listener != null) manager.removeUpdates(listener)
        return Tasks.forResult(null)
    }

    private companion object {
        val registrations = HashMap<LocationCallback, LocationListener>()
    }
}

/** The provider callbacks that devices below API 30 still call without defaults. */
private abstract class GpsListener : LocationListener {
    override fun onProviderEnabled(provider: String) {}
    override fun onProviderDisabled(provider: String) {}
    @Deprecated("Deprecated in Java")
    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
}
