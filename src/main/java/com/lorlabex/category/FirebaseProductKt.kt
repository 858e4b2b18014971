package com.lorlabex.category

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
