/*
 * Content-type function that ignores its item and always returns null.
 */
package com.elrito.yachtquest.admin

internal object DefaultItemContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
