/*
 * Turns a per-item content-type function into a lookup by index over a fixed list.
 */
package com.elrito.yachtquest.events.screens

class ItemContentTypeFromList(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(i: Int) = contentType(items[i])
}
