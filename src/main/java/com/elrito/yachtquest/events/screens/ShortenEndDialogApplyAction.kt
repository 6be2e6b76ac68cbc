/*
 * Hands the apply callback the dialog's chosen date-time as an instant string.
 */
package com.elrito.yachtquest.events.screens

import androidx.compose.runtime.MutableState
import java.time.LocalDateTime
import java.time.ZoneId

internal class ShortenEndDialogApplyAction(
    private val onApply: (String) -> Unit,
    private val valueState: MutableState<LocalDateTime>,
) : () -> Unit {
    override fun invoke() {
        // Read in the default zone, and Instant prints ISO-8601 UTC, so 10:00 at UTC+2 becomes
        // T08:00:00Z.
        onApply(
            valueState.value
                .atZone(ZoneId.systemDefault())
                .toInstant()
                .toString(),
        )
    }
}
