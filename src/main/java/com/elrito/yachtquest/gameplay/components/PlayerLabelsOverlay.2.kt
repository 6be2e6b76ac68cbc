package com.elrito.yachtquest.gameplay.components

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
