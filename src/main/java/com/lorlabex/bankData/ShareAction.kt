/*
 * Captures a context, product, referral code and callback, so sharing can run later as a
 * no-argument action.
 */
package com.lorlabex.bankData

import android.content.Context

import com.lorlabex.category.FirebaseProduct
import com.lorlabex.category.shareFirebaseProduct

/**
 * Share action reference
 */
class ShareAction(
    private val context: Context,
    private val product: FirebaseProduct,
    private val userReferralCode: String,
    private val onShareClick: () -> Unit
) : () -> Unit {
    override fun invoke() {
        // All four captured values go straight to shareFirebaseProduct.
        shareFirebaseProduct(context, product, userReferralCode, onShareClick)
    }
}
