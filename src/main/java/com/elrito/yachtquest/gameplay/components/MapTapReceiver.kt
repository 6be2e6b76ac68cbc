package com.elrito.yachtquest.gameplay.components

import androidx.compose.runtime.State

import org.osmdroid.events.MapEventsReceiver
import org.osmdroid.util.GeoPoint

/** Delegates map taps to the current tap handler via a State read at tap time. */
internal class MapTapReceiver(
  private val currentOnMapTap: State<((Double, Double) -> Unit)?>,
) : MapEventsReceiver {
  override fun singleTapConfirmedHelper(p: GeoPoint?): Boolean {
    if (p == null) return false
    // The State is read when the tap happens, so a handler swapped after construction is still
    // used.
    currentOnMapTap.value?.invoke(p.latitude, p.longitude)
    // The tap counts as consumed only while a handler is set.
    return currentOnMapTap.value != null
  }

  /**
   * Long presses are never consumed, so other overlays still receive them.
   */
  override fun longPressHelper(p: GeoPoint?): Boolean = false
}
