/*
 * Decodes the reply to creating a withdrawal; withdrawalId keeps its camelCase JSON key unchanged.
 */
package com.lorlabex.network

import com.google.gson.annotations.SerializedName

data class CreateWithdrawalResponse(
    val status: Boolean,
    val message: String? = null,
    @SerializedName("withdrawalId") val withdrawalId: Int? = null
)
