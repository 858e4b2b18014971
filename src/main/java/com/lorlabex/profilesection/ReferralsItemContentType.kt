package com.lorlabex.profilesection

import com.lorlabex.network.Referral

/**
 * Maps an item index to the content type of the referral at that index.
 */
class ReferralsItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Referral>,
) : (Any?) -> Any? {
    /**
     * A non-Number index throws ClassCastException, and one out of range throws
     * IndexOutOfBoundsException.
     */
    override fun invoke(index: Any?): Any? = contentType(items[(index as Number).toInt()])
}
