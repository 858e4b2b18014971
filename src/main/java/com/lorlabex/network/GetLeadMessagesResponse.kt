/*
 * Holds one lead's messages with its lead_id and a total that defaults to zero.
 */
package com.lorlabex.network

import com.google.gson.annotations.SerializedName

data class GetLeadMessagesResponse(
    val status: Boolean,
    @SerializedName("lead_id") val leadId: String? = null,
    val total: Int = 0,
    val messages: List<ApiLeadMessage>? = null
)
