package com.lorlabex.bankData

/**
 * Default content type for list items: none.
 */
object NoContentType : (Any?) -> Nothing? {
    /**
     * Returns null for any item, so all items share one content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
