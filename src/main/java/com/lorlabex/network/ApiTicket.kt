/*
 * Holds one support ticket as Gson reads it. Only id is non-null; the admin reply and timestamps
 * come from snake_case keys and stay plain strings.
 */
package com.lorlabex.network

import com.google.gson.annotations.SerializedName

data class ApiTicket(
    val id: Int,
    val subject: String?,
    val category: String?,
    val message: String?,
    val status: String?,
    val priority: String?,
    @SerializedName("admin_reply") val adminReply: String?,
    @SerializedName("replied_at")  val repliedAt: String?,
    @SerializedName("created_at")  val createdAt: String?,
    @SerializedName("updated_at")  val updatedAt: String?
)
