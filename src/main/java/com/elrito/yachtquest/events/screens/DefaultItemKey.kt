/*
 * Function object that returns a null key for any list item.
 */
package com.elrito.yachtquest.events.screens

object DefaultItemKey : (Any) -> Any? {
    override fun invoke(it: Any) = null
}
