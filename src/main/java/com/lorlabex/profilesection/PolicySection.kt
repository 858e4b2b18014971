package com.lorlabex.profilesection

/**
 * number is held as a String, so it is never parsed as a numeric value.
 */
data class PolicySection(val number: String, val title: String, val content: String)
