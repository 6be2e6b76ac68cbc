/*
 * Turns a per-row key function into an index lookup over the given rows.
 */
package com.elrito.yachtquest.results

import com.elrito.yachtquest.data.network.dto.EventResultRowDto

internal class ItemKeyAt(
    private val key: (EventResultRowDto) -> Any,
    private val items: List<EventResultRowDto>
) : (Int) -> Any {
    override fun invoke(i: Int): Any = key(items[i])
}
