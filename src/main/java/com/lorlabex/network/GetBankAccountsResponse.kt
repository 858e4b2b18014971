/*
 * Carries a status flag and bank accounts; accounts, unlike other lists here, is non-nullable.
 */
package com.lorlabex.network

import com.lorlabex.model.BankAccount

data class GetBankAccountsResponse(
    val status: Boolean,
    val accounts: List<BankAccount>
)
