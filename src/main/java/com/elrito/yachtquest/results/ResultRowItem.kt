/*
 * Draws one result row from the held list by index, followed by a divider.
 */
package com.elrito.yachtquest.results

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import com.elrito.yachtquest.data.network.dto.EventResultRowDto

internal class ResultRowItem(
    private val items: List<EventResultRowDto>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or the list lookup throws.
        val dto = items[index]
        ResultRow(dto)
        HorizontalDivider()
    }
}
