/*
 * Names six steps of creating an event; declaration order sets each ordinal.
 */
package com.elrito.yachtquest.events

enum class CreateEventStep {
    BasicInfo,
    Duration,
    Zone,
    Participants,
    Other,
    Preview,
}
