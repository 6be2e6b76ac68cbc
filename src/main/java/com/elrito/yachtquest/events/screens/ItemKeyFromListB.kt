package com.elrito.yachtquest.events.screens

class ItemKeyFromListB(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * Same as ItemKeyFromList: maps an index to a key, and the index must be within items.
     */
    override fun invoke(i: Int) = key(items[i])
}
