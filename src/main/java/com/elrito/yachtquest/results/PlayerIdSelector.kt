/*
 * Maps a result row to its playerId, returned as Any.
 */
package com.elrito.yachtquest.results

import com.elrito.yachtquest.data.network.dto.EventResultRowDto

internal object PlayerIdSelector : (EventResultRowDto) -> Any {
    override fun invoke(it: EventResultRowDto): Any = it.playerId
}
