/*
 * Turns a fused-provider location update into the result of a suspended coroutine: on a result it
 * unregisters itself, then resumes the continuation with the result's last location, which may be
 * null.
 */
package com.elrito.yachtquest.events.screens.components

import android.location.Location

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult

import kotlinx.coroutines.CancellableContinuation

internal class LocationUpdateCallback(
    private val fusedClient: FusedLocationProviderClient,
    private val cont: CancellableContinuation<Location?>
) : LocationCallback() {

    override fun onLocationResult(result: LocationResult) {
        fusedClient.removeLocationUpdates(this)
        cont.resumeWith(Result.success(result.lastLocation))
    }
}
