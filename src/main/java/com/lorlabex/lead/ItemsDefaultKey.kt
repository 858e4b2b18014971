/*
 * Function object that returns null as the key for every item.
 */
package com.lorlabex.lead

object ItemsDefaultKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
