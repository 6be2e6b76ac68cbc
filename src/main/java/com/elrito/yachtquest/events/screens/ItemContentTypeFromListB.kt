package com.elrito.yachtquest.events.screens

class ItemContentTypeFromListB(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * Same as ItemContentTypeFromList: an out-of-range index throws.
     */
    override fun invoke(i: Int) = contentType(items[i])
}
