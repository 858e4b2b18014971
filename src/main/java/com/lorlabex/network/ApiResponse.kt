/*
 * Carries a server call's status flag and message, plus optional user data, user id and proof URLs
 * declared nullable with null defaults.
 */
package com.lorlabex.network

import com.google.gson.annotations.SerializedName

data class ApiResponse(
    val status: Boolean,
    val message: String,
    val user: UserData? = null,
    @SerializedName("user_id") val userId: Int? = null,
    @SerializedName("completion_proof_url") val completionProofUrl: String? = null,
    @SerializedName("activation_proof_url") val activationProofUrl: String? = null
)
