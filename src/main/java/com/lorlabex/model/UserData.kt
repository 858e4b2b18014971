/*
 * Holds a user's profile, wallet figures and KYC state; every field has a default, with KYC
 * starting as NOT_STARTED.
 */
package com.lorlabex.model

data class UserData(
    val userId: String = "",
    val fullName: String = "",
    val email: String = "",
    val phone: String = "",
    val agentCode: String = "",
    val walletAmount: Double = 0.0,
    val totalEarnings: Double = 0.0,
    val withdrawn: Double = 0.0,
    val kycStatus: String = "NOT_STARTED",
    val referredBy: String = ""
)
