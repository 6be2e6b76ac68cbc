/*
 * An overlay that draws nothing and routes map touches to ZoneDragController. It claims a gesture
 * only when the press lands on a handle, and otherwise returns false for the event.
 */
package com.elrito.yachtquest.events.screens.components

import android.graphics.Canvas
import android.view.MotionEvent

import androidx.compose.runtime.MutableState

import org.osmdroid.views.MapView
import org.osmdroid.views.Projection
import org.osmdroid.views.overlay.Overlay

internal class ZoneHandleOverlay(
    private val dragController: ZoneDragController,
    private val dragging: MutableState<Boolean>,
    private val onDismissFocus: () -> Unit
) : Overlay() {

    override fun draw(pCanvas: Canvas, pProjection: Projection) { /* touch handling only; draws nothing */ }

    override fun onTouchEvent(event: MotionEvent, mv: MapView): Boolean {
        return when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                val hit = dragController.onDown(event.x, event.y, projectionOf(mv))
                if (hit) {
                    dragging.value = true
                    onDismissFocus()
                }
                hit
            }
            MotionEvent.ACTION_MOVE -> dragController.onMove(event.x, event.y, projectionOf(mv))
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                val had = dragController.onUp()
                // The flag is cleared only if a drag was active; CANCEL is handled like UP, so an
                // interrupted gesture also ends the drag.
                if (had) dragging.value = false
                had
            }
            else -> false
        }
    }
}
