/*
 * Turns a per-item key function into a key lookup by index over a list.
 */
package com.elrito.yachtquest.events.screens

class ItemKeyFromList(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(i: Int) = key(items[i])
}
