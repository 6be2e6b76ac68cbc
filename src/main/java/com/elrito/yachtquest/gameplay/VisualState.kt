/*
 * Defines four visual states as plain enum constants, starting from Normal.
 */
package com.elrito.yachtquest.gameplay

enum class VisualState {
    Normal,
    ProximityAlert,
    PenaltyActive,
    LostTerritory
}
