package com.elrito.yachtquest.data.location

import kotlin.math.cos
import kotlin.math.sqrt

/**
 * Stateful, pure filter that decides whether a freshly-received position
 * fix is "good enough" to persist / forward.
 *
 * Drops fixes whose reported accuracy is worse than [accuracyThresholdM]
 * (indoor jitter, urban noise), and fixes less than [minMoveM] from the last accepted one.
 *
 * Mutable state holds the last accepted lat/lon. Single-consumer use only.
 */
class LocationFilter(
    private val accuracyThresholdM: Float = ACCURACY_THRESHOLD_M,
    private val minMoveM: Double = MIN_MOVE_M,
) {

    /**
     * Both stay null until the first accepted fix, and again after reset().
     */
    private var lastAcceptedLat: Double? = null
    private var lastAcceptedLon: Double? = null

    /** Returns true if the point should be persisted + forwarded. */
    fun accept(lat: Double, lon: Double, accuracyM: Float): Boolean {
        // A fix exactly at the threshold is kept: 15 m passes, 15.1 m is dropped. A dropped fix
        // leaves the last accepted point unchanged.
        if (accuracyM > accuracyThresholdM) return false
        // A fix closer than minMoveM to the last accepted one is jitter and is dropped too.
        val lastLat = lastAcceptedLat
        val lastLon = lastAcceptedLon
        if (lastLat != null && lastLon != null && approxMetersBetween(lastLat, lastLon, lat, lon) < minMoveM) return false
        lastAcceptedLat = lat
        lastAcceptedLon = lon
        return true
    }

    /** Resets accumulated state. Call when the recording session starts. */
    fun reset() {
        lastAcceptedLat = null
        lastAcceptedLon = null
    }

    companion object {
        const val ACCURACY_THRESHOLD_M = 15f
        const val MIN_MOVE_M = 2.0
        private const val EARTH_RADIUS_M = 6_371_000.0

        /**
         * Equirectangular approximation of the distance in meters.
         */
        internal fun approxMetersBetween(
            lat1: Double, lon1: Double,
            lat2: Double, lon2: Double,
        ): Double {
            // At 60° latitude cos is 0.5, so 0.001° of longitude is about 111.2 m × 0.5 = 55.6 m.
            // Error grows over long spans and near the poles.
            val meanLat = Math.toRadians((lat1 + lat2) / 2.0)
            val dLat = Math.toRadians(lat2 - lat1) * EARTH_RADIUS_M
            val dLon = Math.toRadians(lon2 - lon1) * EARTH_RADIUS_M * cos(meanLat)
            return sqrt(dLat * dLat + dLon * dLon)
        }
    }
}
