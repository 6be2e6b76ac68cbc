package com.elrito.yachtquest.gameplay.components

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

/** Clears map-ready and pauses the shared MapView when this composable leaves Composition. */
internal class MapReadyDisposable(
    private val overlaysReady: MutableState<Boolean>,
) : DisposableEffectResult {
  override fun dispose() {
    // The ready flag is cleared before the pause.
    overlaysReady.value = false
    // The shared MapView is paused, not destroyed, so it can be reused; this does nothing if none
    // exists.
    MapViewController.onPause()
  }
}
