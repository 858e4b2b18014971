/*
 * Describes one lead that has unread messages, read from JSON by Gson. Only leadId and unreadCount
 * are non-null; the text fields may be absent.
 */
package com.lorlabex.network

import com.google.gson.annotations.SerializedName

data class UnreadLeadItem(
    @SerializedName("lead_id")           val leadId: String,
    @SerializedName("product_name")      val productName: String?,
    val category: String?,
    @SerializedName("unread_count")      val unreadCount: Int,
    @SerializedName("last_message")      val lastMessage: String?,
    @SerializedName("last_message_time") val lastMessageTime: String?
)
