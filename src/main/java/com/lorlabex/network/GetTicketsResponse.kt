/*
 * Wraps a ticket list reply; tickets is null when the JSON lacks it.
 */
package com.lorlabex.network

data class GetTicketsResponse(
    val status: Boolean,
    val tickets: List<ApiTicket>? = null
)
