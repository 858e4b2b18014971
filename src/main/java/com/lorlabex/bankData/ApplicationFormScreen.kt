/*
 * Holds one immutable ApplicationFormData in state and replaces it on every edit, normalising
 * fields as they are typed. Name and PAN are upper-cased, the email is lower-cased and trimmed,
 * and mobile and PIN pass through digitsUpTo. Validity is recomputed from the current data on each
 * recomposition and, together with the submitting flag, enables the button. The button launches
 * submitApplication in the screen's coroutine scope. It passes the state holders themselves so
 * that call can set the submitting flag and the error shown here.
 */
package com.lorlabex.bankData

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

import com.lorlabex.auth.SessionManager
import com.lorlabex.category.FirebaseProduct

import kotlinx.coroutines.launch

/**
 * The generic lead form of a product: name, PAN, mobile, email and PIN code, sent by
 * submitApplication for the signed-in user. Submit stays disabled until the name has 3 letters,
 * PAN 10 characters, the mobile 10 digits, the email an "@" and the PIN code 6 digits. Unless the
 * product submits directly, the bank's link opens after a successful submit.
 */
@Composable
fun ApplicationFormScreen(
    product: FirebaseProduct,
    onBackClick: () -> Unit,
    onSubmitSuccess: () -> Unit,
    userReferralCode: String = ""
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Read once, when the screen enters composition. A login change while the screen is shown is
    // not picked up.
    val currentUserId = remember { SessionManager(context).getUserId() }
    // Keyed on category and redirect URL, so it is recomputed only when one of them changes.
    val isDirectSubmit = remember(product.category, product.redirectUrl) { isDirectSubmit(product) }

    val formData = remember { mutableStateOf(ApplicationFormData()) }
    val isSubmitting = remember { mutableStateOf(false) }
    val errorMessage = remember { mutableStateOf<String?>(null) }
    // Edits build on the latest value, so two edits before a recomposition both stay.
    val update: (ApplicationFormData.() -> ApplicationFormData) -> Unit = { formData.value = formData.value.it() }

    val data = formData.value
    // Only lengths and an "@" are checked. The name is counted after trimming, so "  AB  " still
    // fails.
    val isFormValid = data.fullName.trim().length >= 3 &&
            data.panNumber.length == 10 &&
            data.mobileNumber.length == 10 &&
            data.emailAddress.contains("@") &&
            data.pincode.length == 6

    LeadFormScaffold(
        product = product,
        formTitle = if (isDirectSubmit) "Add Lead" else "Application Form",
        onBackClick = onBackClick,
        errorMessage = errorMessage.value
    ) {
        FormCard("Applicant Details") {
            FormField("Full Name *", data.fullName, { v -> update { copy(fullName = v.uppercase()) } })
            // An edit that would make the PAN longer than 10 is dropped whole, so pasting 11
            // characters leaves the field unchanged.
            FormField("PAN Number *", data.panNumber, { v -> if (v.length <= 10) update { copy(panNumber = v.uppercase()) } })
            FormField("Mobile Number *", data.mobileNumber, { v -> digitsUpTo(10, v) { update { copy(mobileNumber = it) } } }, numeric = true)
            // Trimming on every keystroke means a typed space never stays at either end of the
            // email.
            FormField("Email Address *", data.emailAddress, { v -> update { copy(emailAddress = v.lowercase().trim()) } })
            FormField("PIN Code *", data.pincode, { v -> digitsUpTo(6, v) { update { copy(pincode = it) } } }, numeric = true)
        }

        Button(
            onClick = {
                scope.launch {
                    submitApplication(
                        currentUserId, product, userReferralCode, isDirectSubmit, context,
                        onSubmitSuccess, isSubmitting, errorMessage, formData
                    )
                }
            },
            enabled = isFormValid && !isSubmitting.value,
            modifier = Modifier.fillMaxWidth().height(52.dp),
            shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF4CAF50))
        ) {
            ApplicationFormSubmitButtonContent(isDirectSubmit, isSubmitting)
        }
    }
}
