/*
 * Holds a user's id, full name and email, with Gson mapping full_name.
 */
package com.lorlabex.network

import com.google.gson.annotations.SerializedName

data class UserData(
    val id: Int,
    @SerializedName("full_name")
    val fullName: String,
    val email: String
)
