/*
 * Request body that Gson serializes with the user's ID under the user_id key.
 */
package com.lorlabex.network

import com.google.gson.annotations.SerializedName

data class GetUserRequest(
    @SerializedName("user_id") val userId: Int
)
