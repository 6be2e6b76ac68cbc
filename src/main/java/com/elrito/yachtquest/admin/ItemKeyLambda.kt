/*
 * Turns a per-user key function into an index-based key by reading items[index] before calling it.
 */
package com.elrito.yachtquest.admin

import com.elrito.yachtquest.data.network.dto.AdminUserDto

internal class ItemKeyLambda(
    private val key: (AdminUserDto) -> Any,
    private val items: List<AdminUserDto>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
