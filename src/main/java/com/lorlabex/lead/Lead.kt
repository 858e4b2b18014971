/*
 * Models one lead as the app keeps it, and converts a server ApiLead into it through toLead.
 * Times, the payout and the proof links stay as raw, nullable strings with no parsing, so any
 * formatting falls to the code that shows them.
 */
package com.lorlabex.lead

import com.lorlabex.network.ApiLead

/**
 * Every field has a default, so Lead() with no arguments is valid, with empty texts, null optional
 * fields and status "pending". As a data class, equality compares all fields, so two leads with
 * the same id but a different status are not equal.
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

/**
 * The app's Lead for a lead of get_leads.php: the id as text, productCategory as category, a
 * missing status as "pending" and missing texts as "". redirectUrl stays "", as the server sends
 * none.
 */
fun ApiLead.toLead(): Lead = Lead(
    id = id.toString(),
    fullName = fullName.orEmpty(),
    panCard = panCard.orEmpty(),
    phone = phone.orEmpty(),
    email = email.orEmpty(),
    pincode = pincode.orEmpty(),
    productName = productName.orEmpty(),
    category = productCategory.orEmpty(),
    status = status ?: "pending",
    remark = remark,
    remarkDescription = remarkDescription,
    remarkCreatedAt = remarkCreatedAt,
    createdAtStr = createdAt,
    updatedAtStr = updatedAt,
    nextUpdateStr = nextUpdate,
    expectedPayout = expectedPayout,
    imageUrl = imageUrl,
    referralCode = referralCode.orEmpty(),
    completionProofUrl = completionProofUrl,
    activationProofUrl = activationProofUrl,
    proofUploadedAt = proofUploadedAt
)
