/*
 * Holds one wallet transaction. Only productName is nullable; the amount is read as a Double and
 * the date as a string.
 */
package com.lorlabex.network

import com.google.gson.annotations.SerializedName

data class ApiTransaction(
    val id: String,
    val type: String,
    val amount: Double,
    @SerializedName("productName") val productName: String?,
    val status: String,
    @SerializedName("createdAt")  val createdAt: String
)
