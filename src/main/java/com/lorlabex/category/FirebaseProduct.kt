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

/**
 * The result is trimmed, and empty or whitespace-only input returns an empty string.
 */
fun stripLeadingEmoji(text: String): String {
    var result = text.trim()
    if (result.isEmpty()) return result
    // Repeatedly strip leading code points whose character type is emoji-like
    // (symbols, modifiers, combining marks such as variation selectors).
    while (result.isNotEmpty()) {
        val cp = result.codePointAt(0)
        val type = Character.getType(cp)
        // OTHER_SYMBOL also covers non-emoji signs such as ©, which are stripped too.
        val isEmojiy = when (type) {
            Character.OTHER_SYMBOL.toInt(),      // pictographic emoji (e.g. 👋 🎉 ✅)
            Character.MODIFIER_SYMBOL.toInt(),   // skin-tone modifiers etc.
            Character.NON_SPACING_MARK.toInt(),  // variation selector U+FE0F etc.
            Character.SURROGATE.toInt() -> true  // unpaired surrogate halves
            else -> false
        }
        if (!isEmojiy) break
        // Skip the whole code point (one or two chars)
        val charCount = Character.charCount(cp)
        // Trimming after each removal skips spaces between emoji, so "👋 🎉 Hi" becomes "Hi".
        result = result.substring(charCount).trim()
    }
    return result
}

fun getFormattedDescriptionLine(line: String, index: Int): String {
    val clean = line.trim()
    if (clean.isEmpty()) return ""

    // Lines starting with a letter, digit or one of the listed characters get a
    // rotating indicator emoji; all other lines are displayed as-is.
    val startsWithValidChar = clean.firstOrNull()?.let { it.isLetterOrDigit() || it == '?' || it == 'R' || it == 'p' } ?: false
    return if (startsWithValidChar) {
        // Index 5 gives 🥈, while a negative index gives a negative remainder and falls to else.
        when (index % 4) {
            0 -> "🥇 $clean"
            1 -> "🥈 $clean"
            2 -> "🥉 $clean"
            else -> "? $clean"
        }
    } else {
        clean
    }
}
