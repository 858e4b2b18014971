/*
 * Sends the user's bank account to the API under a fixed partner id and reports the outcome
 * through Compose state. On success it closes the add dialog and refreshes the list by passing the
 * same scope and state holders to loadBankAccounts; on failure it sets errorMessage.
 */
package com.lorlabex.wallet

import androidx.compose.runtime.MutableState
import com.lorlabex.model.BankAccount
import com.lorlabex.network.ApiClient
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope

suspend fun saveBankAccount(
    userId: Int,
    account: BankAccount,
    showAddDialog: MutableState<Boolean>,
    scope: CoroutineScope,
    isLoading: MutableState<Boolean>,
    errorMessage: MutableState<String>,
    bankAccounts: MutableState<List<BankAccount>>
) {
    try {
        println("💾 Saving bank account with partnerId: lorlabex_finance")

        val response = ApiClient.apiService.addBankAccount(
            userId = userId,
            partnerId = "lorlabex_finance",
            accountHolderName = account.accountHolderName,
            accountNumber = account.accountNumber,
            ifscCode = account.ifscCode,
            bankName = account.bankName
        )

        // A save counts only when the HTTP call succeeds and the body reports status true; a null
        // body goes to the else branch.
        if (response.isSuccessful && response.body()?.status == true) {
            println("✅ Bank account saved successfully")
            showAddDialog.value = false
            // Reload bank accounts
            loadBankAccounts(scope, userId, isLoading, errorMessage, bankAccounts)
        } else {
            errorMessage.value = response.body()?.message ?: "Failed to save bank account"
        }
    } catch (e: CancellationException) {
        // Cancellation is rethrown so the coroutine still cancels, rather than the generic catch
        // below reporting it as a save error.
        throw e
    } catch (e: Exception) {
        println("❌ Error saving bank account: ${e.message}")
        errorMessage.value = "Failed to save bank account: ${e.message}"
    }
}
