package com.elrito.yachtquest.common.ui

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** Default width at or above which the landscape layout is used. */
val TabletBreakpoint: Dp = 600.dp

/**
 * Picks one of [landscape] / [portrait] based on available width: [landscape] when the
 * maximum width is at least [breakpoint], otherwise [portrait].
 */
@Composable
fun ResponsiveLayout(
    modifier: Modifier = Modifier,
    breakpoint: Dp = TabletBreakpoint,
    landscape: @Composable () -> Unit,
    portrait: @Composable () -> Unit,
) {
    BoxWithConstraints(modifier = modifier) {
        // maxWidth is the incoming constraint, not the screen width. A width exactly at the
        // breakpoint picks landscape, and so does an unbounded width (Dp.Infinity).
        if (maxWidth >= breakpoint) landscape() else portrait()
    }
}
