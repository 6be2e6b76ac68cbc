/*
 * Turns a per-user content-type function into an index-based one by reading items[index] before
 * calling it.
 */
package com.elrito.yachtquest.admin

import com.elrito.yachtquest.data.network.dto.AdminUserDto

internal class ItemContentTypeLambda(
    private val contentType: (AdminUserDto) -> Any?,
    private val items: List<AdminUserDto>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
