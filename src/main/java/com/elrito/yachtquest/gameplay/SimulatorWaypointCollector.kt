package com.elrito.yachtquest.gameplay

import org.osmdroid.util.GeoPoint

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

class SimulatorWaypointCollector(
    private val model: GameMapViewModel,
) : FlowCollector<GeoPoint?> {
    override suspend fun emit(value: GeoPoint?) {
        // Null clears the waypoint; otherwise it is stored as [latitude, longitude].
        model._state.update { s ->
            s.copy(
                simulatorWaypoint = if (value != null) listOf(value.latitude, value.longitude) else null
            )
        }
    }
}
