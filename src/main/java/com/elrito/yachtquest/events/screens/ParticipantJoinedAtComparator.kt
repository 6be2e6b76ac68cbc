/*
 * Orders participant items by joinedAt. compareValues puts a null joinedAt before any non-null
 * one, and non-participant items fail the cast.
 */
package com.elrito.yachtquest.events.screens

import com.elrito.yachtquest.data.network.dto.ParticipantDto

class ParticipantJoinedAtComparator<T> : Comparator<Any?> {
    override fun compare(a: Any?, b: Any?): Int =
        compareValues((a as ParticipantDto).joinedAt, (b as ParticipantDto).joinedAt)
}
