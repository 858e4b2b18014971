/*
 * Maps one product entry from JSON via Gson, binding snake_case keys to camelCase properties
 * through SerializedName.
 */
package com.lorlabex.network

import com.google.gson.annotations.SerializedName

/**
 * Every field except id is nullable, so callers must handle missing names, URLs, lists and flags;
 * fees, highlight color and earnUpTo stay raw strings rather than numbers.
 */
data class ApiProductItem(
    val id: Int,
    val name: String?,
    val category: String?,
    val description: List<String>?,
    @SerializedName("redirect_url") val redirectUrl: String?,
    @SerializedName("bank_url") val bankUrl: String?,
    @SerializedName("image_url") val imageUrl: String?,
    @SerializedName("bank_name") val bankName: String?,
    val features: List<String>?,
    val benefits: List<String>?,
    val eligibility: List<String>?,
    @SerializedName("joining_fee") val joiningFee: String?,
    @SerializedName("renewal_fee") val renewalFee: String?,
    @SerializedName("is_active") val isActive: Boolean?,
    @SerializedName("is_featured") val isFeatured: Boolean?,
    @SerializedName("highlight_text") val highlightText: String?,
    @SerializedName("highlight_color") val highlightColor: String?,
    @SerializedName("earn_up_to") val earnUpTo: String?
)
