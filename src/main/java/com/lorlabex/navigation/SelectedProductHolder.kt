/*
 * One in-memory slot: setProduct is the only way to write product, and each call replaces the
 * product set before.
 */
package com.lorlabex.navigation

import com.lorlabex.category.FirebaseProduct

/**
 * Hands the chosen product from a list to the bankDetails and applicationForm routes. It lives in
 * memory only, so after process death product is null and those routes show their fallback.
 */
object SelectedProductHolder {
    var product: FirebaseProduct? = null
        private set

    fun setProduct(product: FirebaseProduct) {
        this.product = product
    }
}
