package com.lorlabex.network

import com.google.gson.annotations.SerializedName

/**
 * A partner who signed up with the caller's agent code.
 */
data class Referral(
    val id: Int,
    @SerializedName("full_name") val fullName: String?,
    @SerializedName("agent_code") val agentCode: String?,
    @SerializedName("total_earnings") val totalEarnings: Double?,
    @SerializedName("created_at") val createdAt: String?
)
