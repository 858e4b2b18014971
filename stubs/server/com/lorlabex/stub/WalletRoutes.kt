// Part of the backend stand-in (see Backend.kt): in-memory data and endpoints, not the real server.
package com.lorlabex.stub

import com.lorlabex.model.BankAccount
import com.lorlabex.network.AddBankAccountResponse
import com.lorlabex.network.CreateWithdrawalResponse
import com.lorlabex.network.GetBankAccountsResponse

/** get_bank_accounts.php, add_bank_account.php and create_withdrawal.php. */
fun walletRoutes(): Map<String, (StubRequest) -> Any?> = mapOf(
    "get_bank_accounts.php" to ::getBankAccounts,
    "add_bank_account.php" to ::addBankAccount,
    "create_withdrawal.php" to ::createWithdrawal
)

private val store get() = Backend.store

private fun getBankAccounts(req: StubRequest): Any {
    val userId = req.require("user_id")
    return GetBankAccountsResponse(true, store.bankAccounts.filter { it.userId == userId })
}

/** A new account starts unverified, with status "pending". */
private fun addBankAccount(req: StubRequest): Any {
    val userId = req.require("user_id")
    if (store.user(userId.toIntOrNull()) == null) return fail("User not found")
    store.bankAccounts += BankAccount(
        id = store.newId(), userId = userId, accountOwner = req.require("partner_id"),
        accountHolderName = req.require("account_holder_name"), accountNumber = req.require("account_number"),
        ifscCode = req.require("ifsc_code"), bankName = req.require("bank_name"),
        createdAt = System.currentTimeMillis()
    )
    return AddBankAccountResponse(true, "Bank account added")
}

/**
 * Refuses an amount that is not positive or is more than the wallet holds less the user's pending
 * withdrawals; otherwise records the request as a pending "withdrawal" transaction.
 */
private fun createWithdrawal(req: StubRequest): Any {
    val user = store.user(req.int("user_id")) ?: return fail("User not found")
    val amount = req.require("amount").toDouble()
    val accountNumber = req.require("account_number")
    req.require("account_holder_name")
    req.require("ifsc_code")
    val pending = store.transactions.filter { it.userId == user.id && it.type == "withdrawal" && it.status == "pending" }.sumOf { it.amount }
    if (amount <= 0) return fail("Enter a valid amount")
    if (amount > user.walletAmount - pending) return fail("Insufficient wallet balance")
    val id = store.newId()
    store.transactions += StubTransaction(id, user.id, "withdrawal", amount, "Withdrawal to A/C ••${accountNumber.takeLast(4)}", "pending")
    return CreateWithdrawalResponse(true, "Withdrawal request submitted", withdrawalId = id)
}
