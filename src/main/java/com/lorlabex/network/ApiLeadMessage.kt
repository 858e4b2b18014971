/*
 * Holds one message in a lead's thread as Gson parses it, with snake_case keys mapped through
 * SerializedName.
 */
package com.lorlabex.network

import com.google.gson.annotations.SerializedName

/**
 * The read flag comes from JSON as a nullable number, not a Boolean.
 */
data class ApiLeadMessage(
    val id: Int,
    @SerializedName("lead_id") val leadId: String?,
    @SerializedName("sender_type") val senderType: String?,
    @SerializedName("sender_id") val senderId: String?,
    val message: String?,
    @SerializedName("image_url") val imageUrl: String?,
    @SerializedName("is_read") val isRead: Int?,
    @SerializedName("created_at") val createdAt: String?
)
