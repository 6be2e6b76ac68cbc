/*
 * Moves the zone so it is centred on a long-pressed map point, keeping its size, and reports the
 * result through the callback currently held in onZoneChangedState; single taps are not consumed.
 */
package com.elrito.yachtquest.events.screens.components

import androidx.compose.runtime.State

import com.elrito.yachtquest.events.GameZoneInput

import org.osmdroid.events.MapEventsReceiver
import org.osmdroid.util.GeoPoint

@Suppress("UsePropertyAccessSyntax")
internal class ZoneLongPressReceiver(
    private val onDismissFocus: () -> Unit,
    private val zone: GameZoneInput,
    private val onZoneChangedState: State<(GameZoneInput) -> Unit>
) : MapEventsReceiver {

    override fun singleTapConfirmedHelper(p: GeoPoint?): Boolean = false

    override fun longPressHelper(p: GeoPoint?): Boolean {
        if (p == null) return false
        onDismissFocus()
        // Half-spans come from the zone passed at construction; e.g. lat1 10 and lat2 12 give 1.0,
        // so a press at latitude 50 yields 49 to 51.
        val halfLat = (zone.lat2 - zone.lat1) / 2.0
        val halfLon = (zone.lon2 - zone.lon1) / 2.0
        onZoneChangedState.value.invoke(
            GameZoneInput(
                lat1 = p.latitude - halfLat,
                lon1 = p.longitude - halfLon,
                lat2 = p.latitude + halfLat,
                lon2 = p.longitude + halfLon
            )
        )
        return true
    }
}
