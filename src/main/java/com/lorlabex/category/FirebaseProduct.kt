package com.lorlabex.category

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Every property has a default, so a no-argument constructor exists for Firebase object mapping.
 */
@Parcelize
data class FirebaseProduct(
    val id: String = "",
    val name: String = "",
    val category: String = "",
    val description: List<String> = emptyList(),
    val features: List<String> = emptyList(),
    val benefits: List<String> = emptyList(),
    val eligibility: List<String> = emptyList(),
    val joiningFee: String = "",
    val renewalFee: String = "",
    val imageUrl: String = "",
    val redirectUrl: String = "",
    val shareLink: String = "",
    val isActive: Boolean = true,
    val isFeatured: Boolean = false,
    val highlightText: String? = null,
    val highlightColor: String? = null,
    val earnUpTo: String = "",
    val order: Int = 999999,
    val requiresForm: Boolean = true,
    val partnerId: String = "",
    val bank: String = ""
) : Parcelable {
    // Whether the redirect URL is actually a usable web link
    val hasValidRedirectUrl: Boolean
        get() {
            if (redirectUrl.isBlank()) return false
            val lower = redirectUrl.trim().lowercase()
            
            // Filter out common "no link" placeholders
            if (lower == "0" || lower == "na" || lower == "no" || 
                lower == "n/a" || lower == "none" || lower == "null") {
                return false
            }
            
            // Must start with http or https to be a "web" link
            return lower.startsWith("http://") || lower.startsWith("https://")
        }
}
