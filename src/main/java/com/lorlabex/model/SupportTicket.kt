/*
 * Holds a support ticket record with Firebase timestamps, plus the fixed category labels tickets
 * may use.
 */
package com.lorlabex.model

import com.google.firebase.Timestamp

/**
 * Each property has a default, so a ticket builds with no arguments, starting open at normal
 * priority.
 */
data class SupportTicket(
    val id: String = "",
    val partnerId: String = "",
    val userName: String = "",
    val userEmail: String = "",
    val userPhone: String = "",
    val category: String = "",
    val subject: String = "",
    val message: String = "",
    val status: String = "open",
    val priority: String = "normal",
    val createdAt: Timestamp? = null,
    val updatedAt: Timestamp? = null,
    val adminReply: String? = null,
    val adminRepliedAt: Timestamp? = null,
    val replies: List<Map<String, Any>> = emptyList()
)

val TICKET_CATEGORIES = listOf("General", "KYC Issue", "Payment/Withdrawal", "Product Inquiry", "Commission", "Technical Issue", "Account", "Other")
