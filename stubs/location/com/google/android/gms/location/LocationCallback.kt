// Stand-in for Google Play services' fused location provider (com.google.android.gms.location):
// the callback and result types the app receives fixes through. Play services can't be had in this
// build; FusedLocationProviderClient.kt delivers LocationManager's fixes through these.
package com.google.android.gms.location

import android.location.Location

abstract class LocationCallback {
    open fun onLocationResult(result: LocationResult) {}
}

/** The fixes of one delivery, oldest first. */
class LocationResult(val locations: List<Location>) {
    val lastLocation: Location? get() = locations.lastOrNull()
}
