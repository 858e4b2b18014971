/*
 * Describes one lead as Gson reads it from JSON: each property takes the snake_case key named in
 * its SerializedName annotation, or its own name when it has none.
 */
package com.lorlabex.network

import com.google.gson.annotations.SerializedName

/**
 * Apart from id, every property is a nullable String, so dates, the expected payout and proof
 * links stay as raw text, and a key missing from the JSON leaves its property null.
 */
data class ApiLead(
    val id: Int,
    @SerializedName("full_name") val fullName: String?,
    @SerializedName("pan_card") val panCard: String?,
    val phone: String?,
    val email: String?,
    val pincode: String?,
    @SerializedName("product_name") val productName: String?,
    @SerializedName("product_category") val productCategory: String?,
    val status: String?,
    @SerializedName("created_at") val createdAt: String?,
    @SerializedName("updated_at") val updatedAt: String?,
    @SerializedName("next_update") val nextUpdate: String?,
    @SerializedName("expected_payout") val expectedPayout: String?,
    @SerializedName("image_url") val imageUrl: String? = null,
    @SerializedName("referral_code") val referralCode: String?,
    @SerializedName("referrer_name") val referrerName: String?,
    @SerializedName("remark") val remark: String?,
    @SerializedName("remark_description") val remarkDescription: String?,
    @SerializedName("remark_created_at") val remarkCreatedAt: String?,
    @SerializedName("completion_proof_url") val completionProofUrl: String?,
    @SerializedName("activation_proof_url") val activationProofUrl: String?,
    @SerializedName("proof_uploaded_at") val proofUploadedAt: String?
)
