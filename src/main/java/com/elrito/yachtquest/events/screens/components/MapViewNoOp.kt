/*
 * A shared MapView callback that ignores its argument and does nothing.
 */
package com.elrito.yachtquest.events.screens.components

import org.osmdroid.views.MapView

internal object MapViewNoOp : (MapView) -> Unit {
    override fun invoke(it: MapView) = Unit
}
