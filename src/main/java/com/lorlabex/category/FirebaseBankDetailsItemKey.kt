/*
 * Maps a list index to that item's key by applying the given key function to items[index].
 */
package com.lorlabex.category

class FirebaseBankDetailsItemKey(
    private val key: Function1<Any?, Any?>,
    private val items: List<*>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
