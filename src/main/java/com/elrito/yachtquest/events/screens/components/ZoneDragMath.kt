package com.elrito.yachtquest.events.screens.components

import com.elrito.yachtquest.events.GameZoneInput

import kotlin.math.hypot

/**
 * Pure geometry helpers for [ZoneDragController].
 */
object ZoneDragMath {

    enum class Handle { NW, SE, CENTER }

    /** A pre-computed screen position for one of the three handles. */
    data class HandleScreenPos(val handle: Handle, val x: Float, val y: Float)

    /** Returns the handle whose screen position is nearest `(touchX, touchY)` AND within
     *  `thresholdPx`. On a tie the first one wins. Returns null if nothing is in range. */
    fun hitTest(
        touchX: Float,
        touchY: Float,
        handles: List<HandleScreenPos>,
        thresholdPx: Float
    ): Handle? {
        var best: Handle? = null
        /**
         * Any in-range distance is below this, so the first hit always sets best.
         */
        var bestDist = Float.MAX_VALUE
        for (h in handles) {
            // Euclidean pixel distance, e.g. a touch at (3,4) against a handle at (0,0) gives 5.
            val d = hypot((touchX - h.x).toDouble(), (touchY - h.y).toDouble()).toFloat()
            // A distance equal to the threshold still counts as a hit, and strict < keeps the
            // earlier handle on ties, so with the controller's order NW beats SE beats CENTER.
            if (d <= thresholdPx && d < bestDist) {
                bestDist = d
                best = h.handle
            }
        }
        return best
    }

    /** Normalise two opposite-corner geo points into min/max [GameZoneInput] bounds. */
    fun boundsOf(aLat: Double, aLon: Double, bLat: Double, bLon: Double): GameZoneInput =
        GameZoneInput(
            lat1 = minOf(aLat, bLat),
            lon1 = minOf(aLon, bLon),
            lat2 = maxOf(aLat, bLat),
            lon2 = maxOf(aLon, bLon)
        )

    fun centerLat(zone: GameZoneInput): Double = (zone.lat1 + zone.lat2) / 2.0
    fun centerLon(zone: GameZoneInput): Double = (zone.lon1 + zone.lon2) / 2.0

    /** Translate a full bounds so its centre sits at `(newCenterLat, newCenterLon)`,
     *  keeping the original span intact. */
    fun moveCenter(cur: GameZoneInput, newCenterLat: Double, newCenterLon: Double): GameZoneInput {
        // Offset from the old centre, e.g. lat 10..12 (centre 11) moved to 15 gives 14..16.
        val dLat = newCenterLat - centerLat(cur)
        val dLon = newCenterLon - centerLon(cur)
        return GameZoneInput(
            lat1 = cur.lat1 + dLat,
            lon1 = cur.lon1 + dLon,
            lat2 = cur.lat2 + dLat,
            lon2 = cur.lon2 + dLon
        )
    }
}
