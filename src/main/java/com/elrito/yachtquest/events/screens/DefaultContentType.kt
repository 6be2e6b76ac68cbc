/*
 * Function object that gives every list item a null content type.
 */
package com.elrito.yachtquest.events.screens

object DefaultContentType : (Any) -> Any? {
    override fun invoke(it: Any) = null
}
