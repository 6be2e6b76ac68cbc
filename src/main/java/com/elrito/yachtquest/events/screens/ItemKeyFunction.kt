package com.elrito.yachtquest.events.screens

// Maps a list index to the key of the item at that index.
internal class ItemKeyFunction<T>(
    private val key: (T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    /**
     * Index must lie within items' bounds, otherwise List.get throws.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
