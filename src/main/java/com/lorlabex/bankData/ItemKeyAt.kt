package com.lorlabex.bankData

/**
 * Returns the key of the item at the given index.
 */
class ItemKeyAt(
    private val key: ((Any) -> Any),
    private val items: List<Any>
) : (Int) -> Any {
    /**
     * The index must lie within items, otherwise the list lookup throws.
     */
    override fun invoke(index: Int) = key(items[index])
}
