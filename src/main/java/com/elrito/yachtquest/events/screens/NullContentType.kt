package com.elrito.yachtquest.events.screens

/**
 * Every item reports null, so items are not told apart by content type.
 */
internal object NullContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
