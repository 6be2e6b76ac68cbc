package com.elrito.yachtquest.events.screens.components

/**
 * How the drag controller samples the map as a function of screen coordinates.
 */
interface DragProjection {
    /**
     * Screen pixel to latitude; screenX/screenY must map the result back to the same pixel.
     */
    fun geoLat(x: Float, y: Float): Double
    fun geoLon(x: Float, y: Float): Double

    /** Inverse of [geoLat]/[geoLon]: lat/lon -> screen x/y, for hit-testing. */
    fun screenX(lat: Double, lon: Double): Float
    fun screenY(lat: Double, lon: Double): Float
}
