/*
 * Holds one user's profile and wallet figures decoded from JSON, with snake_case keys mapped to
 * camelCase properties through Gson's SerializedName.
 */
package com.lorlabex.network

import com.google.gson.annotations.SerializedName

/**
 * Only id is non-nullable, so every other field may be missing or null in the reply.
 */
data class ApiUserData(
    val id: Int,
    @SerializedName("full_name") val fullName: String?,
    val email: String?,
    val phone: String?,
    @SerializedName("agent_code") val agentCode: String?,
    @SerializedName("wallet_amount") val walletAmount: Double?,
    @SerializedName("total_earnings") val totalEarnings: Double?,
    val withdrawn: Double?,
    @SerializedName("kyc_status") val kycStatus: String?,
    @SerializedName("referred_by") val referredBy: String?
)
