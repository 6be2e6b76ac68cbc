package com.elrito.yachtquest.gameplay.components

import org.osmdroid.views.overlay.Marker

/** Markers of all players in [MapState] — fed to [PlayerLabelsOverlay]. */
internal class MarkersOfPlayers(private val mapState: MapState) : () -> Collection<Marker> {
    /**
     * Players without a marker are skipped, so the result can be shorter than the player map.
     */
    override fun invoke() = mapState.players.values.mapNotNull { it.marker }
}
