/*
 * Binds one product to a click callback, so a no-argument action passes that product when invoked.
 */
package com.lorlabex.bankData

import com.lorlabex.category.FirebaseProduct

/**
 * Bank click handler reference
 */
class BankClickAction(
    private val onBankClick: (FirebaseProduct) -> Unit,
    private val product: FirebaseProduct
) : () -> Unit {
    override fun invoke() {
        onBankClick(product)
    }
}
