/*
 * Supplies a content-type function that returns null for any item.
 */
package com.elrito.yachtquest.results

internal object NullContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Nothing? = null
}
