package com.elrito.yachtquest.gameplay.components

import org.osmdroid.views.overlay.Marker
import org.osmdroid.views.overlay.Polygon
import org.osmdroid.views.overlay.Polyline

/**
 * Tracks the map overlays currently drawn for one player.
 *
 * [PlayerState] holds the player's marker and the territory-ring polygons. The `territoryHash`
 * and `captureLineHash` fields are change guards for the territory rings and the capture line.
 * [left] marks a player that has left the race.
 */
class PlayerState(
    var marker: Marker? = null,
    var territoryRings: List<Polygon> = emptyList(),
    var territoryHash: Int = 0,
    /** The player's capture line, or `null` when none is drawn. */
    var captureLine: Polyline? = null,
    /** Change guard for [captureLine], tracked separately from [territoryHash]. */
    var captureLineHash: Int = 0,
    /** The player's last-reported speed (knots), or `null` when unknown. */
    var speedKnots: Double? = null,
    var left: Boolean = false,
)
