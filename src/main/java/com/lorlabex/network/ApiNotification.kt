/*
 * Holds one notification parsed by Gson; createdAt, userId and partnerId are nullable, so the JSON
 * may omit them.
 */
package com.lorlabex.network

import com.google.gson.annotations.SerializedName

data class ApiNotification(
    val id: String,
    val title: String,
    val message: String,
    val type: String,
    @SerializedName("isRead") val isRead: Boolean,
    @SerializedName("createdAt") val createdAt: String?,
    val userId: String?,
    val partnerId: String?
)
