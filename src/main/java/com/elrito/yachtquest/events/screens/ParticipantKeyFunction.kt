/*
 * Maps a lazy-list index to the key of items[index]. Keys must be distinct across items.
 */
package com.elrito.yachtquest.events.screens

import com.elrito.yachtquest.data.network.dto.AdminUserDto

internal class ParticipantKeyFunction(
    private val key: (AdminUserDto) -> Any,
    private val items: List<AdminUserDto>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = items[index].let(key)
}
