package com.elrito.yachtquest.gameplay

import java.util.Locale

/**
 * Knots display: always one decimal place.
 */
object SpeedCalculator {
    /**
     * Metres per second times this gives knots, e.g. 5 m/s ≈ 9.72 knots.
     */
    const val MPS_TO_KNOTS: Double = 1.94384

    fun formatKnots(knots: Double): String {
        // Locale.US keeps "." as the decimal separator on any device.
        return String.format(Locale.US, "%.1f", knots)
    }
}
