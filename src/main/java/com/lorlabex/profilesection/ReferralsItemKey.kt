package com.lorlabex.profilesection

import com.lorlabex.network.Referral

/**
 * Maps an item index to the key of the referral at that index.
 */
class ReferralsItemKey(
    private val key: (Any?) -> Any?,
    private val items: List<Referral>,
) : (Any?) -> Any? {
    /**
     * The index must be a Number within the bounds of items, or this throws.
     */
    override fun invoke(index: Any?): Any? = key(items[(index as Number).toInt()])
}
