/*
 * Holds two corner points of a rectangle, which may be entered in any order.
 */
package com.elrito.yachtquest.events

import com.elrito.yachtquest.data.network.dto.GameZoneDto
import kotlin.math.max
import kotlin.math.min

data class GameZoneInput(
    val lat1: Double = -0.004492,
    val lon1: Double = 0.0,
    val lat2: Double = 0.0,
    val lon2: Double = 0.004492
) {
    /**
     * Sorts each axis and passes min lat, min lon, max lat, max lon, so swapped corners give the
     * same result.
     */
    fun normalize() = GameZoneDto(
        min(lat1, lat2),
        min(lon1, lon2),
        max(lat1, lat2),
        max(lon1, lon2)
    )
}
