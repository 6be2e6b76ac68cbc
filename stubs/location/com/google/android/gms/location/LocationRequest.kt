// Stand-in for Google Play services' fused location provider (com.google.android.gms.location):
// the request types the app builds, with only the setters it calls. Play services can't be had in
// this build; FusedLocationProviderClient.kt serves these requests from LocationManager.
package com.google.android.gms.location

/** A stream of fixes at [intervalMillis], none faster than [minUpdateIntervalMillis]. */
class LocationRequest private constructor(
    val priority: Int,
    val intervalMillis: Long,
    val minUpdateIntervalMillis: Long,
    val maxUpdates: Int,
    val waitForAccurateLocation: Boolean,
) {
    class Builder(private val priority: Int, private val intervalMillis: Long) {
        private var minUpdateIntervalMillis = intervalMillis
        private var maxUpdates = Int.MAX_VALUE
        // GPS fixes are the accurate ones already, so there is nothing further to wait for.
        private var waitForAccurateLocation = false

        fun setMinUpdateIntervalMillis(millis: Long) = apply { minUpdateIntervalMillis = millis }
        fun setMaxUpdates(count: Int) = apply { maxUpdates = count }
        fun setWaitForAccurateLocation(wait: Boolean) = apply { waitForAccurateLocation = wait }

        fun build() = LocationRequest(priority, intervalMillis, minUpdateIntervalMillis, maxUpdates, waitForAccurateLocation)
    }
}

/** One fresh fix, awaited for at most [durationMillis] (unlimited unless set). */
class CurrentLocationRequest private constructor(val priority: Int, val durationMillis: Long) {
    class Builder {
        private var priority = Priority.PRIORITY_HIGH_ACCURACY
        private var durationMillis = Long.MAX_VALUE

        fun setPriority(priority: Int) = apply { this.priority = priority }
        fun setDurationMillis(millis: Long) = apply { durationMillis = millis }

        fun build() = CurrentLocationRequest(priority, durationMillis)
    }
}
