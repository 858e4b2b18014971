package com.lorlabex.network

import com.google.gson.annotations.SerializedName

/**
 * One payout earned through a referred partner.
 */
data class ReferralIncome(
    val id: Int,
    val amount: Double,
    @SerializedName("from_user") val fromUser: String?,
    @SerializedName("created_at") val createdAt: String?
)
