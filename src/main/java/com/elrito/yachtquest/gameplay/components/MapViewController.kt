package com.elrito.yachtquest.gameplay.components

import android.content.Context

import com.elrito.yachtquest.common.map.addSeamarkOverlay

import org.osmdroid.api.IMapController
import org.osmdroid.tileprovider.tilesource.TileSourceFactory
import org.osmdroid.views.CustomZoomButtonsController
import org.osmdroid.views.MapView

/** Process-level holder of the single shared MapView and its controller. */
internal object MapViewController {
  @Volatile var mapView: MapView? = null
    private set
  @Volatile var controller: IMapController? = null

  /**
   * The first MapView is reused until onDestroy; later contexts are ignored, so the view keeps the
   * context it was created with.
   */
  fun getOrCreateMapView(context: Context): MapView =
    mapView ?: MapView(context).also { mapView = it; configure(context, it) }

  private fun configure(context: Context, mv: MapView) {
    mv.setTileSource(TileSourceFactory.MAPNIK)
    // Seamark overlay on top of the base tiles.
    mv.addSeamarkOverlay(context)
    // With destroy mode off, leaving the window does not tear the view down, so the single MapView
    // can be reattached.
    mv.setDestroyMode(false)
    mv.setMultiTouchControls(true)
    mv.zoomController.setVisibility(CustomZoomButtonsController.Visibility.NEVER)
    mv.setTilesScaledToDpi(true)
    // Clip drawing to the view bounds and don't repeat the world horizontally or vertically.
    mv.setClipChildren(true)
    mv.setClipToPadding(true)
    mv.setHorizontalMapRepetitionEnabled(false)
    mv.setVerticalMapRepetitionEnabled(false)
    // Controller kept alongside the MapView.
    controller = mv.controller
  }

  fun onResume() = mapView?.onResume()
  fun onPause() = mapView?.onPause()

  /** Drops the controller, detaches the MapView and clears the cached map state. */
  fun onDestroy() {
    controller = null
    // With destroy mode off, this explicit call is where the view is detached.
    mapView?.onDetach()
    mapView = null
    setCachedMapState(null)
  }
}
