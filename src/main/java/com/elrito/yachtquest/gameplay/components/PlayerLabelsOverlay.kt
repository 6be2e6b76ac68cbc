package com.elrito.yachtquest.gameplay.components

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point

import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker
import org.osmdroid.views.overlay.Overlay

/**
 * Player names drawn next to each enabled marker, with a dark halo for legibility.
 * osmdroid's Marker.title is drawn under other markers, hence this dedicated overlay
 * (kept last in the overlay list ⇒ on top).
 */
internal class PlayerLabelsOverlay(
  private val markers: () -> Collection<Marker>,
  density: Float,
  /** Optional suffix appended to a player's name (null = none). */
  private val speedSuffix: (Marker) -> String? = { null },
) : Overlay() {
  // Example: density 2 gives an 8 px gap, 26 px text and a 6 px halo stroke.
  private val gapPx = LABEL_GAP_DP * density

  private val fill = Paint(Paint.ANTI_ALIAS_FLAG).apply {
    color = Color.WHITE
    textSize = LABEL_TEXT_SP * density
    isFakeBoldText = true
  }
  // Copies the fill's text size and bold flag, so the stroke outlines exactly the same glyphs.
  private val halo = Paint(fill).apply {
    color = Color.argb(200, 0, 0, 0)
    style = Paint.Style.STROKE
    strokeWidth = density * LABEL_HALO_DP
  }
  // Reused for every marker to avoid allocating during each draw.
  private val point = Point()

  override fun draw(canvas: Canvas, mapView: MapView, shadow: Boolean) {
    // Nothing is drawn in the shadow pass, so each label appears once per frame.
    if (shadow) return
    val proj = mapView.projection
    markers().forEach { m ->
      if (!m.isEnabled) return@forEach
      // Markers with a null or blank title get no label, even if a speed is known.
      val title = m.title?.takeIf { it.isNotBlank() } ?: return@forEach
      val suffix = speedSuffix(m)?.takeIf { it.isNotBlank() }
      val text = suffix?.let { "$title $it" } ?: title
      proj.toPixels(m.position, point)
      val icon = m.icon
      // Without an icon, half-height is 0.
      val halfH = (icon?.intrinsicHeight ?: 0) / 2f
      val (lx, ly) = playerLabelOrigin(point.x.toFloat(), point.y.toFloat(), fill.measureText(text), halfH, gapPx)
      // The halo is drawn first so the white fill covers its inner edge.
      canvas.drawText(text, lx, ly, halo)
      canvas.drawText(text, lx, ly, fill)
    }
  }

  private companion object {
    const val LABEL_GAP_DP = 4f
    const val LABEL_HALO_DP = 3f
    const val LABEL_TEXT_SP = 13f
  }
}

/**
 * The left (x) / top (y, not bottom) of a player's name label, given where their marker sits,
 * the label's text width, half the marker icon's height, and the fixed gap above the icon. The
 * label is horizontally centered on the marker and placed above the icon.
 */
fun playerLabelOrigin(
    markerXPx: Float,
    markerYPx: Float,
    textWidthPx: Float,
    iconHalfHeightPx: Float,
    gapPx: Float,
): Pair<Float, Float> = (markerXPx - textWidthPx / 2f) to (markerYPx - iconHalfHeightPx - gapPx)
