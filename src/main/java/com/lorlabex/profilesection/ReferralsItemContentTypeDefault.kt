package com.lorlabex.profilesection

/**
 * Default content type for referral items: always null.
 */
object ReferralsItemContentTypeDefault : (Any?) -> Any? {
    /**
     * Every item gets the same null type, so no item is told apart by type.
     */
    override fun invoke(item: Any?): Any? = null
}
