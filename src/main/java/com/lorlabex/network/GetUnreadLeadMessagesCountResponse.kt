/*
 * Maps the snake_case unread-count JSON keys onto Kotlin fields; a missing total reads as zero.
 */
package com.lorlabex.network

import com.google.gson.annotations.SerializedName

data class GetUnreadLeadMessagesCountResponse(
    val status: Boolean,
    @SerializedName("total_unread_count") val totalUnreadCount: Int = 0,
    @SerializedName("unread_leads") val unreadLeads: List<UnreadLeadItem>? = null
)
