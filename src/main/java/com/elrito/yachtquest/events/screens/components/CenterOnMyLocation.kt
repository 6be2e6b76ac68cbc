/*
 * Requests one location fix, saves it to myLocGp and animates the map to it at zoom 14 over 500
 * ms; a null fix or a thrown exception leaves the map where it is.
 */
package com.elrito.yachtquest.events.screens.components

import android.content.Context

import androidx.compose.runtime.MutableState

import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView

internal suspend fun centerOnMyLocation(
    mapView: MapView,
    ctx: Context,
    myLocGp: MutableState<GeoPoint?>,
    requestingLocation: MutableState<Boolean>
) {
    try {
        val point = requestLocation(ctx)
        if (point != null) {
            myLocGp.value = point
            mapView.controller.animateTo(point, 14.0, 500L)
        }
    } catch (e: Exception) {
        // No location available; keep the current map position.
    } finally {
        // Runs on every exit path, so the requesting flag drops after success, a null fix or an
        // exception.
        requestingLocation.value = false
    }
}
