package com.elrito.yachtquest.gameplay.components

import java.util.Locale

import org.osmdroid.views.overlay.Marker

/** Speed suffix for a player's marker, looked up in [MapState] on each call. */
internal class PlayerSpeedLabel(private val mapState: MapState) : (Marker) -> String? {
    override fun invoke(m: Marker): String? {
        // Matched by identity, not equality; a marker that no player owns gets no suffix.
        val p = mapState.players.values.firstOrNull { it.marker === m } ?: return null
        // Players who left show their speed (0 when unknown) with a "finished the game" note.
        if (p.left) {
            // Locale.US keeps a dot as the decimal separator whatever the device locale, e.g. 7.25
            // becomes "7.3".
            return "%.1f уз (завершил игру)".format(Locale.US, p.speedKnots ?: 0.0)
        }
        // An active player with unknown speed gets no suffix at all.
        return p.speedKnots?.let { "%.1f уз".format(Locale.US, it) }
    }
}
