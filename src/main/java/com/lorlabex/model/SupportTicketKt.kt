@file:JvmName("SupportTicketKt")

package com.lorlabex.model

/**
 * SupportTicket.category is a free string; nothing here enforces this list.
 */
val TICKET_CATEGORIES = listOf("General", "KYC Issue", "Payment/Withdrawal", "Product Inquiry", "Commission", "Technical Issue", "Account", "Other")
