/*
 * Turns touch events into zone corner updates. onDown hit-tests the NW, SE and centre handles
 * through a DragProjection. onMove rewrites the grabbed handle's coordinates and reports each
 * snapshot through onChange. onUp ends the drag and reports the final corners once more. The
 * active handle is the shared state, and while it is set, assignments to corners are dropped.
 */
package com.elrito.yachtquest.events.screens.components

import com.elrito.yachtquest.events.screens.components.ZoneDragMath.Handle

/**
 * State machine for the three drag handles. Receives raw touch coordinates and a
 * [DragProjection]; emits new "corner triple" snapshots via [onChange].
 */
class ZoneDragController(
    private val touchRadiusPx: Float,
    private val onChange: (ZoneCorners) -> Unit
) {
    /**
     * Stays all zeros until a caller assigns corners.
     */
    private var current: ZoneCorners = ZoneCorners(0.0, 0.0, 0.0, 0.0)

    // External updates are ignored while a handle is being dragged.
    var corners: ZoneCorners
        get() = current
        set(value) { if (active == null) current = value }

    private var active: Handle? = null

    val isDragging: Boolean get() = active != null

    fun onDown(x: Float, y: Float, proj: DragProjection): Boolean {
        val positions = listOf(
            ZoneDragMath.HandleScreenPos(Handle.NW, proj.screenX(corners.nwLat, corners.nwLon), proj.screenY(corners.nwLat, corners.nwLon)),
            ZoneDragMath.HandleScreenPos(Handle.SE, proj.screenX(corners.seLat, corners.seLon), proj.screenY(corners.seLat, corners.seLon)),
            ZoneDragMath.HandleScreenPos(Handle.CENTER, proj.screenX(corners.centerLat, corners.centerLon), proj.screenY(corners.centerLat, corners.centerLon))
        )
        // A touch outside touchRadiusPx of every handle leaves active null, so the moves that
        // follow are ignored.
        active = ZoneDragMath.hitTest(x, y, positions, touchRadiusPx)
        return active != null
    }

    fun onMove(x: Float, y: Float, proj: DragProjection): Boolean {
        val h = active ?: return false
        val newLat = proj.geoLat(x, y)
        val newLon = proj.geoLon(x, y)
        val updated = when (h) {
            Handle.NW -> corners.copy(nwLat = newLat, nwLon = newLon)
            Handle.SE -> corners.copy(seLat = newLat, seLon = newLon)
            // Shifts both corners by the centre's offset, keeping the span; e.g. a centre latitude
            // of 10.0 dragged to 10.5 adds 0.5 to both nwLat and seLat.
            Handle.CENTER -> {
                val curCenterLat = corners.centerLat
                val curCenterLon = corners.centerLon
                val deltaLat = newLat - curCenterLat
                val deltaLon = newLon - curCenterLon
                ZoneCorners(
                    nwLat = corners.nwLat + deltaLat,
                    nwLon = corners.nwLon + deltaLon,
                    seLat = corners.seLat + deltaLat,
                    seLon = corners.seLon + deltaLon
                )
            }
        }
        // Written to current directly because the corners setter drops values while a handle is
        // active.
        current = updated
        onChange(updated)
        return true
    }

    fun onUp(): Boolean {
        val wasActive = active
        active = null
        if (wasActive != null) {
            onChange(corners)
            return true
        }
        return false
    }
}
