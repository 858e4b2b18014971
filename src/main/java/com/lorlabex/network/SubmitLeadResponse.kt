/*
 * Carries the server's reply to a lead submission, with Gson mapping the snake_case JSON keys
 * lead_id and redirect_url onto Kotlin properties.
 */
package com.lorlabex.network

import com.google.gson.annotations.SerializedName

data class SubmitLeadResponse(
    val status: Boolean,
    @SerializedName("lead_id") val leadId: Int? = null,
    @SerializedName("redirect_url") val redirectUrl: String? = null,
    val message: String? = null
)
