package com.lorlabex.network

/**
 * data is the stored message, null when the send failed.
 */
data class SendLeadMessageResponse(
    val status: Boolean,
    val message: String? = null,
    val data: ApiLeadMessage? = null
)
