package com.elrito.yachtquest.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * The app is single-theme — these are constants, not tokens.
 */
object ZacColors {
    val background = Color(0xFF0B151F)
    val card = Color(0xFF15202C)
    val popover = Color(0xFF111B27)

    /** Primary foreground ("ivory") */
    val foreground = Color(0xFFF2EEE6)
    /** Muted text */
    val muted = Color(0xFF9BA6B1)

    /** Brass accent */
    val brass = Color(0xFFC7A250)
    val brassSoft = Color(0xFFDFC48B)
    /** Secondary = subtle surface */
    val secondary = Color(0xFF587175)

    /** Foreground ON brass */
    val onBrass = Color(0xFF07101A)

    /** Ivory outline (foreground at 12% alpha); divider = same base at 8%. */
    val ivoryOutline = foreground.copy(alpha = 0.12f)
    /**
     * Same value as popover but a separate literal, so changing popover does not change cardDim.
     */
    val cardDim = Color(0xFF111B27) // = popover
    val cardRaised = Color(0xFF1B2836)
    /**
     * Colors with alpha blend with whatever lies below, so outline and divider contrast depends on
     * the surface.
     */
    val divider = foreground.copy(alpha = 0.08f)

    val error = Color(0xFFC05B4D)
    val onError = Color(0xFFF2EEE6)
}
