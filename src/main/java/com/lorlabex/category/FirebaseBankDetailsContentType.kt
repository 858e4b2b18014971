/*
 * Maps a list index to that item's content type by applying the given function to items[index].
 */
package com.lorlabex.category

class FirebaseBankDetailsContentType(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<*>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
