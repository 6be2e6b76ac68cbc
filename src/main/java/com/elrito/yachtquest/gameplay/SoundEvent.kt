/*
 * Sound cues that SoundEventDetector derives from a tick's sound events.
 */
package com.elrito.yachtquest.gameplay

enum class SoundEvent {
    Captured, Stole, TerritoryLost,
    Intercepted, Interceptor,
    Intruded, Newline, Proximity,
}
