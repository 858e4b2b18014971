package com.lorlabex.category

/**
 * Content-type function that ignores its argument and always returns null.
 */
object FirebaseBankDetailsNoContentType : Function1<Any?, Nothing?> {
    override fun invoke(it: Any?): Nothing? = null
}
