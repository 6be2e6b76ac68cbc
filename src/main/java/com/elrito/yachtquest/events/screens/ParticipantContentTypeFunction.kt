/*
 * Maps a lazy-list index to the content type of items[index]; an index outside items throws
 * IndexOutOfBoundsException.
 */
package com.elrito.yachtquest.events.screens

import com.elrito.yachtquest.data.network.dto.AdminUserDto

internal class ParticipantContentTypeFunction(
    private val contentType: (AdminUserDto) -> Any?,
    private val items: List<AdminUserDto>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = items[index].let(contentType)
}
