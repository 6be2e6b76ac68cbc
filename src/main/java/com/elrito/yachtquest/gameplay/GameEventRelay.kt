package com.elrito.yachtquest.gameplay

import com.elrito.yachtquest.data.location.GpsFix

import javax.inject.Singleton

/**
 * Posição interpolada entre dois fixes de GPS.
 * [t] em [0,1]; clampado fora do intervalo. Pura → testável sem Android.
 */
@Singleton
fun interpolatedGpsPosition(from: GpsFix, to: GpsFix, t: Float): List<Double> {
    // t outside [0,1] is clamped, e.g. 1.5 returns the to position.
    val f = t.coerceIn(0f, 1f).toDouble()
    return listOf(from.lat + (to.lat - from.lat) * f, from.lon + (to.lon - from.lon) * f)
}
