/*
 * Turns a per-item content type function into an index-based one by looking up items[index].
 */
package com.elrito.yachtquest.events.screens

internal class ItemContentTypeFunction<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
