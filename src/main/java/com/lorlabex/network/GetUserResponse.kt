package com.lorlabex.network

import com.google.gson.annotations.SerializedName

/**
 * @param isBlocked Whether the account is blocked; null when the API omits it.
 */
data class GetUserResponse(
    val status: Boolean,
    val message: String?,
    @SerializedName("is_blocked") val isBlocked: Boolean? = null,
    val user: ApiUserData?
)
