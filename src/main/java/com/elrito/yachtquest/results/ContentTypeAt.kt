/*
 * Turns a per-row content-type function into an index lookup.
 */
package com.elrito.yachtquest.results

import com.elrito.yachtquest.data.network.dto.EventResultRowDto

internal class ContentTypeAt(
    private val contentType: (EventResultRowDto) -> Any?,
    private val items: List<EventResultRowDto>
) : (Int) -> Any? {
    /**
     * An out-of-range index throws from the list.
     */
    override fun invoke(i: Int): Any? = contentType(items[i])
}
