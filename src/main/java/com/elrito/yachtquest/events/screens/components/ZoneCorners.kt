package com.elrito.yachtquest.events.screens.components

import com.elrito.yachtquest.events.GameZoneInput

/** The three draggable positions of a zone. centerLat/centerLon are derived. */
data class ZoneCorners(
    val nwLat: Double,
    val nwLon: Double,
    val seLat: Double,
    val seLon: Double
) {
    val centerLat: Double get() = (nwLat + seLat) / 2.0
    val centerLon: Double get() = (nwLon + seLon) / 2.0

    /**
     * Corners can cross during a drag, so bounds() reorders them into min/max.
     */
    fun bounds(): GameZoneInput = ZoneDragMath.boundsOf(nwLat, nwLon, seLat, seLon)
}
