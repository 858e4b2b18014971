/*
 * Wraps a referral list reply; referrals is null when the JSON lacks it.
 */
package com.lorlabex.network

data class GetReferralsResponse(
    val status: Boolean,
    val referrals: List<Referral>? = null
)
