/*
 * Lazy-list header item that shows the participants title with their count in the titleMedium
 * style.
 */
package com.elrito.yachtquest.events.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.elrito.yachtquest.data.network.dto.EventDto

class ParticipantsTitleItem(private val event: EventDto) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // A null participants list counts as zero, so the header shows 0 and does not fail.
        Text(
            "Участники (${event.participants?.size ?: 0})",
            style = MaterialTheme.typography.titleMedium
        )
    }
}
