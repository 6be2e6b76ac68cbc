/*
 * Singleton map-tap callback that ignores the latitude and longitude it receives.
 */
package com.elrito.yachtquest.gameplay

internal object NoOpMapTap : (Double, Double) -> Unit {
    override fun invoke(lat: Double, lon: Double) {
    }
}
