package com.lorlabex.network

import com.google.gson.annotations.SerializedName

/**
 * Sent as JSON like LoginRequest. A blank referral code is sent as null, so Gson leaves the key
 * out.
 */
data class RegisterRequest(
    @SerializedName("full_name") val fullName: String,
    val phone: String,
    val email: String,
    val password: String,
    @SerializedName("referral_code") val referralCode: String? = null,
    @SerializedName("partner_id") val partnerId: String = "lorlabex_finance"
)
