package com.lorlabex.lead

/**
 * Every property has a default, so a Lead can be built with no arguments; status starts as
 * "pending" and optional fields start null.
 */
data class Lead(
    val id: String = "",
    val fullName: String = "",
    val panCard: String = "",
    val phone: String = "",
    val email: String = "",
    val pincode: String = "",
    val productName: String = "",
    val category: String = "",
    val status: String = "pending",
    val remark: String? = null,
    val remarkDescription: String? = null,
    val remarkCreatedAt: String? = null,
    val createdAtStr: String? = null,
    val updatedAtStr: String? = null,
    val nextUpdateStr: String? = null,
    val expectedPayout: String? = null,
    val imageUrl: String? = null,
    val redirectUrl: String = "",
    val referralCode: String = "",
    val completionProofUrl: String? = null,
    val activationProofUrl: String? = null,
    val proofUploadedAt: String? = null
)
