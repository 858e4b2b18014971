/*
 * Holds one ticket reply. Every field is nullable, ids included, and the JSON keys match the
 * property names.
 */
package com.lorlabex.network

import com.google.gson.annotations.SerializedName

data class ApiTicketReply(
    val id: String?,
    @SerializedName("ticketId")   val ticketId: String?,
    @SerializedName("senderType") val senderType: String?,
    val message: String?,
    @SerializedName("createdAt")  val createdAt: String?
)
