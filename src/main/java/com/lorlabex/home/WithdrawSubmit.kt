/*
 * Sends a withdrawal request through the shared API service and reports the result through toasts
 * and the caller's Compose state. Both the response path and the exception path set isLoading to
 * false. Only failures write errorMsg. On success, onSuccess runs before onDismiss. Because it
 * suspends, it must be called from a coroutine.
 */
package com.lorlabex.home

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.lorlabex.model.BankAccount
import com.lorlabex.network.ApiClient

// ═══════════════════════════════════════════════════════════════════════════════
//  SUBMIT HELPER — coroutine mein call hoga
// ═══════════════════════════════════════════════════════════════════════════════
internal suspend fun submitWithdrawal(
    userId      : String,
    amount      : Double?,
    bankAccount : BankAccount?,
    userName    : String,
    context     : Context,
    onSuccess   : () -> Unit,
    onDismiss   : () -> Unit,
    isLoading   : MutableState<Boolean>,
    errorMsg    : MutableState<String>,
) {
    try {
        // A non-numeric userId is sent as 0, for example "abc" becomes 0. A null bankAccount sends
        // empty strings for all three fields. A null amount throws at amount!!, and the catch
        // below turns that into an error message.
        val res = ApiClient.apiService.createWithdrawal(
            userId.toIntOrNull() ?: 0,
            amount!!,
            bankAccount?.accountHolderName ?: "",
            bankAccount?.accountNumber     ?: "",
            bankAccount?.ifscCode          ?: "",
            userName,
        )
        // Loading is cleared before branching, so the button leaves its spinner state whatever the
        // outcome.
        isLoading.value = false
        // Success needs both a successful HTTP response and a body status of true. A successful
        // response whose status is false or null takes the failure branch.
        if (res.isSuccessful && res.body()?.status == true) {
            Toast.makeText(
                context,
                "Withdrawal request submitted! Processing within 2-3 business days.",
                Toast.LENGTH_LONG
            ).show()
            onSuccess()
            onDismiss()
        } else {
            // The generic text is used when the body is null or carries no message.
            val msg = res.body()?.message ?: "Submission failed"
            errorMsg.value = msg
            Toast.makeText(context, "❌ $msg", Toast.LENGTH_LONG).show()
        }
    } catch (e: Exception) {
        isLoading.value = false
        // localizedMessage can be null, for example for an exception built without a message, so a
        // fixed fallback is shown.
        val message = e.localizedMessage ?: "Network error"
        errorMsg.value = message
        Toast.makeText(context, "❌ $message", Toast.LENGTH_LONG).show()
    }
}
