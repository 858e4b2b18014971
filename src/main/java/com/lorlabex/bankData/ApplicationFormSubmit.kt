/*
 * Sends the form values and the chosen product to the lead API while updating the caller's Compose
 * state. It sets isSubmitting and clears errorMessage first, then lowers isSubmitting on every
 * outcome except cancellation. Success needs both an HTTP success and status true in the body. On
 * success it may open the redirect URL in another app, then calls onSubmitSuccess. Any other
 * response, or a thrown exception, leaves a message in errorMessage instead.
 */
package com.lorlabex.bankData

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.lorlabex.category.FirebaseProduct
import com.lorlabex.network.ApiClient
import kotlinx.coroutines.CancellationException

internal suspend fun submitApplication(
    currentUserId        : Int,
    product              : FirebaseProduct,
    userReferralCode     : String,
    isDirectSubmit       : Boolean,
    context              : Context,
    onSubmitSuccess      : () -> Unit,
    isSubmitting         : MutableState<Boolean>,
    errorMessage         : MutableState<String?>,
    formData             : MutableState<ApplicationFormData>,
) {
    isSubmitting.value   = true
    errorMessage.value   = null
    try {
        // A user id of -1 is sent as 0, and a blank referral code such as "  " is sent as null.
        val response = ApiClient.apiService.submitLead(
            currentUserId.takeIf { it != -1 } ?: 0,
            "lorlabex_finance",
            formData.value.panNumber,
            formData.value.mobileNumber,
            formData.value.fullName,
            formData.value.emailAddress,
            formData.value.pincode,
            product.id,
            product.name,
            product.category ?: "general",
            userReferralCode.takeIf { it.isNotBlank() },
            "app"
        )

        if (response.isSuccessful
            && response.body()?.status == true
        ) {
            isSubmitting.value = false
            // response ka redirect_url use karo, warna product ka redirectUrl
            val finalUrl = response.body()?.redirectUrl
                ?: product.redirectUrl
            // Direct submits never open a browser. Otherwise the URL opens only when it is
            // non-blank, and onSubmitSuccess runs either way, also when no app can open it.
            if (!isDirectSubmit) {
                if (!finalUrl.isNullOrBlank()) {
                    try {
                        context.startActivity(
                            Intent(Intent.ACTION_VIEW, Uri.parse(finalUrl))
                        )
                    } catch (e: ActivityNotFoundException) {
                        // The lead is saved; only the link stays unopened.
                    }
                }
            }
            onSubmitSuccess()
        } else {
            isSubmitting.value = false
            // The server's own message wins; a missing body or message falls back to the fixed
            // text.
            errorMessage.value = response.body()?.message
                ?: "Submission failed. Try again."
        }
    } catch (e: CancellationException) {
        // Cancellation is rethrown so the coroutine actually stops; the generic catch below would
        // otherwise report it as a submit failure.
        throw e
    } catch (e: Exception) {
        isSubmitting.value = false
        errorMessage.value = "Failed to submit: ${e.localizedMessage}"
    }
}
