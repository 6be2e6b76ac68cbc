/*
 * Gives every item a null content type, whatever the item is.
 */
package com.elrito.yachtquest.events.screens

internal object NoContentType : (Any?) -> Any? {
    override fun invoke(event: Any?): Any? = null
}
