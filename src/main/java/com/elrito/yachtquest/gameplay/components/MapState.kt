package com.elrito.yachtquest.gameplay.components

import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.MapEventsOverlay
import org.osmdroid.views.overlay.Marker
import org.osmdroid.views.overlay.Polygon
import org.osmdroid.views.overlay.Polyline

/**
 * State of the live map overlays. The MapView itself is a process singleton
 * (MapViewController), only referenced here.
 */
internal class MapState {
  // Player key -> per-player map state.
  val players = mutableMapOf<String, PlayerState>()
  var waypointMarker: Marker? = null

  /** Hashes of the data last fed to the polygons, for cheap diffing. */
  var neutralHash = 0
  var zoneHash = 0
  var neutralPolygon: Polygon? = null
  var zonePolygon: Polygon? = null
  var selfCaptureLine: Polyline? = null
  /** Map-wide tap receiver overlay. */
  var tapOverlay: MapEventsOverlay? = null

  /** Separate Overlay: draws the text OVER all markers, not under them like a Marker title. */
  var playerLabels: PlayerLabelsOverlay? = null

  /** GPS track-cache keys from the previous redraw. */
  var lastGpsTrackHash = 0
  /**
   * Alpha is part of the cache key, so an alpha change alone also counts as changed data.
   */
  var lastGpsTrackAlpha = 0f
  /** Track-mask cache key from the previous redraw. */
  var lastTrackMaskHash = 0
  /** Self colour of the previous redraw, a cache key too. */
  var lastGpsTrackColor: String? = null

  /** The on-map GPS track polylines. */
  val gpsTrackPolylines = mutableListOf<Polyline>()

  var mapView: MapView? = null

  /** Moves the player-labels overlay to the end of the overlay list so it's drawn on top. */
  fun raisePlayerLabels(mv: MapView) {
    // Does nothing until the labels overlay has been created.
    playerLabels?.let { po ->
      if (mv.overlays.lastOrNull() !== po) {
        // Removing first keeps the overlay from being listed twice.
        mv.overlays.remove(po)
        mv.overlays.add(po)
      }
    }
  }
}
