/*
 * Carries a status flag and the user's KYC record, which defaults to null when absent.
 */
package com.lorlabex.network

data class GetKycUserResponse(
    val status: Boolean,
    val kyc: ApiKycData? = null
)
