/*
 * Decodes the reply to creating a ticket: a success flag, an optional ticketId read from
 * ticket_id, and a message.
 */
package com.lorlabex.network

import com.google.gson.annotations.SerializedName

data class CreateTicketResponse(
    val status: Boolean,
    @SerializedName("ticket_id") val ticketId: Int? = null,
    val message: String? = null
)
