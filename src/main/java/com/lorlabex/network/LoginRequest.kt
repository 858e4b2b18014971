/*
 * Login request body; partner_id falls back to a fixed string when the caller omits it.
 */
package com.lorlabex.network

import com.google.gson.annotations.SerializedName

data class LoginRequest(
    val email: String,
    val password: String,
    @SerializedName("partner_id") val partnerId: String = "lorlabex_finance"
)
