/*
 * The result of adding a bank account: a success flag and an optional server message.
 */
package com.lorlabex.network

data class AddBankAccountResponse(
    val status: Boolean,
    val message: String? = null
)
