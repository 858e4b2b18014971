package com.lorlabex.model

import com.google.gson.annotations.SerializedName

/**
 * Built by the add-account dialog and parsed from get_bank_accounts.php. createdAt is epoch
 * milliseconds.
 */
data class BankAccount(
    val id: Int = 0,
    @SerializedName("user_id") val userId: String = "",
    @SerializedName("account_owner") val accountOwner: String = "",
    @SerializedName("account_holder_name") val accountHolderName: String = "",
    @SerializedName("account_number") val accountNumber: String = "",
    @SerializedName("ifsc_code") val ifscCode: String = "",
    @SerializedName("bank_name") val bankName: String = "",
    @SerializedName("is_verified") val isVerified: Boolean = false,
    val status: String = "pending",
    @SerializedName("created_at") val createdAt: Long = 0L
)
