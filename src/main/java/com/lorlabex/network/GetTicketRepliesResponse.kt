/*
 * Wraps a ticket reply list; replies is null when the JSON lacks it.
 */
package com.lorlabex.network

data class GetTicketRepliesResponse(
    val status: Boolean,
    val replies: List<ApiTicketReply>? = null
)
