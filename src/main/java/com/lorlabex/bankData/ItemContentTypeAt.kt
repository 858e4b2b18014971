package com.lorlabex.bankData

/**
 * Returns the content type of the item at the given index.
 */
class ItemContentTypeAt(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>
) : (Int) -> Any? {
    /**
     * The index must lie within items, and a null content type is returned unchanged.
     */
    override fun invoke(index: Int) = contentType(items[index])
}
