/*
 * Wraps a referral income reply; income is null when the JSON lacks it.
 */
package com.lorlabex.network

data class GetReferralIncomeResponse(
    val status: Boolean,
    val income: List<ReferralIncome>? = null
)
