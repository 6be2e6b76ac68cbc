/*
 * Builds a new MutableState for the expanded participant id, starting at null, each time it is
 * invoked.
 */
package com.elrito.yachtquest.events.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object ExpandedParticipantIdFactory : () -> MutableState<String?> {
    override fun invoke(): MutableState<String?> = mutableStateOf(null)
}
