/*
 * Collects a business-loan lead from Compose state holders, uploads its documents one at a time,
 * and posts the lead to the backend. submitBusinessLead reads each MutableState's current value
 * and calls uploadLeadDocument for each document, updating uploadProgressText as it goes. It then
 * packs the form fields and upload results into a nested map, which Gson serializes to JSON for
 * ApiClient.apiService.submitLead. The result is written back into isSubmitting and errorMessage,
 * which the caller shares as UI state; on success the function may open a redirect link and then
 * calls onSubmitSuccess.
 */
package com.lorlabex.bankData

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.lorlabex.category.FirebaseProduct
import com.lorlabex.network.ApiClient
import com.google.gson.Gson
import kotlinx.coroutines.CancellationException

/**
 * Runs inside a coroutine, and every step is sequential, so the total time is the sum of all the
 * uploads plus the submit call. If any upload throws, the later uploads are skipped and no lead is
 * sent; the exception is reported through errorMessage instead. The only inputs this function
 * writes are isSubmitting, errorMessage and uploadProgressText; it only reads the other state
 * holders.
 */
suspend fun submitBusinessLead(
    context: Context,
    currentUserId: Int,
    product: FirebaseProduct,
    userReferralCode: String,
    isDirectSubmit: Boolean,
    onSubmitSuccess: () -> Unit,
    // ── State refs ──
    isSubmitting: MutableState<Boolean>,
    errorMessage: MutableState<String?>,
    uploadProgressText: MutableState<String>,
    // Docs
    aadharFrontUri: MutableState<Uri?>, aadharBackUri: MutableState<Uri?>, panUri: MutableState<Uri?>,
    gstCertificateUri: MutableState<Uri?>, udyamCertificateUri: MutableState<Uri?>, shopEstablishmentUri: MutableState<Uri?>,
    businessRegistrationUri: MutableState<Uri?>, bankStatementUri: MutableState<Uri?>, itrUri: MutableState<Uri?>,
    profitLossUri: MutableState<Uri?>, balanceSheetUri: MutableState<Uri?>, addressProofUri: MutableState<Uri?>,
    // Data
    mobileNumber: MutableState<String>, gender: MutableState<String>, altMobileNumber: MutableState<String>,
    emailAddress: MutableState<String>, officialEmail: MutableState<String>,
    fathersName: MutableState<String>, mothersName: MutableState<String>, dob: MutableState<String>,
    maritalStatus: MutableState<String>, education: MutableState<String>,
    businessName: MutableState<String>, businessType: MutableState<String>, natureOfBusiness: MutableState<String>,
    businessVintage: MutableState<String>, annualTurnover: MutableState<String>, monthlyBusinessIncome: MutableState<String>,
    requiredLoanAmount: MutableState<String>, businessAddress: MutableState<String>,
    businessPincode: MutableState<String>, officeOwnership: MutableState<String>,
    gstNumber: MutableState<String>, udyamNumber: MutableState<String>,
    currentAccountBankName: MutableState<String>, currentAccountNumber: MutableState<String>,
    existingEmis: MutableState<List<Pair<String, String>>>,
    ref1Name: MutableState<String>, ref1Phone: MutableState<String>, ref1Relation: MutableState<String>, ref1Address: MutableState<String>,
    ref2Name: MutableState<String>, ref2Phone: MutableState<String>, ref2Relation: MutableState<String>, ref2Address: MutableState<String>,
    panNumber: MutableState<String>, fullName: MutableState<String>
) {
    // Set before any upload so the UI shows the busy state for the whole run, and clear any error
    // left from an earlier attempt.
    isSubmitting.value = true
    errorMessage.value = null
    try {
        // Step 1 — Upload all documents using helper
        uploadProgressText.value = "Uploading Aadhaar Front..."
        // Aadhaar front, Aadhaar back, PAN, bank statement, ITR and address proof are read with
        // !!, so the caller must have set them; a null here throws and ends up in the generic
        // catch as an error message.
        val adFrontUrl = uploadLeadDocument(context, aadharFrontUri.value!!, "aadhar_front")

        uploadProgressText.value = "Uploading Aadhaar Back..."
        val adBackUrl = uploadLeadDocument(context, aadharBackUri.value!!, "aadhar_back")

        uploadProgressText.value = "Uploading PAN Card..."
        val panUrl = uploadLeadDocument(context, panUri.value!!, "pan_card")

        // Optional documents upload only when a Uri was chosen; otherwise the URL is the empty
        // string, so its key still appears in the documents map. The progress text changes only
        // when an upload actually happens.
        val gstUrl = gstCertificateUri.value?.let {
            uploadProgressText.value = "Uploading GST Certificate..."
            uploadLeadDocument(context, it, "gst_certificate")
        } ?: ""

        val udyamUrl = udyamCertificateUri.value?.let {
            uploadProgressText.value = "Uploading UDYAM Certificate..."
            uploadLeadDocument(context, it, "udyam_certificate")
        } ?: ""

        val shopUrl = shopEstablishmentUri.value?.let {
            uploadProgressText.value = "Uploading Shop Act..."
            uploadLeadDocument(context, it, "shop_establishment")
        } ?: ""

        val bizRegUrl = businessRegistrationUri.value?.let {
            uploadProgressText.value = "Uploading Business Registration..."
            uploadLeadDocument(context, it, "business_registration")
        } ?: ""

        uploadProgressText.value = "Uploading Bank Statement..."
        val bankUrl = uploadLeadDocument(context, bankStatementUri.value!!, "bank_statement")

        uploadProgressText.value = "Uploading ITR Documents..."
        val itrUrl = uploadLeadDocument(context, itrUri.value!!, "itr_documents")

        val pnlUrl = profitLossUri.value?.let {
            uploadProgressText.value = "Uploading P&L Statement..."
            uploadLeadDocument(context, it, "profit_loss")
        } ?: ""

        val bsUrl = balanceSheetUri.value?.let {
            uploadProgressText.value = "Uploading Balance Sheet..."
            uploadLeadDocument(context, it, "balance_sheet")
        } ?: ""

        uploadProgressText.value = "Uploading Address Proof..."
        val addrProofUrl = uploadLeadDocument(context, addressProofUri.value!!, "address_proof")

        // Step 2 — Prepare lead details map (sent as JSON)
        val submitLeadMap = mapOf(
            "leadType" to "business_loan",

            "contactNo"    to mobileNumber.value,
            "gender"       to gender.value,
            "altMobile"    to altMobileNumber.value,
            "personalEmail" to emailAddress.value,
            "officialEmail" to officialEmail.value,
            "fatherName"   to fathersName.value,
            "motherName"   to mothersName.value,
            "dob"          to dob.value,
            "maritalStatus" to maritalStatus.value,
            "education"    to education.value,
            "businessName" to businessName.value,
            "businessType" to businessType.value,
            "natureOfBusiness" to natureOfBusiness.value,
            "businessVintage" to businessVintage.value,
            "annualTurnover"  to annualTurnover.value,
            "monthlyBusinessIncome" to monthlyBusinessIncome.value,
            "loanAmount"     to requiredLoanAmount.value,
            "officeAddress"  to businessAddress.value,
            "currentPincode" to businessPincode.value,
            "residenceType"  to officeOwnership.value,
            "gstNumber"      to gstNumber.value,
            "udyamNumber"    to udyamNumber.value,
            "currentAccountBankName" to currentAccountBankName.value,
            "currentAccountNumber"   to currentAccountNumber.value,
            "existingEmis" to existingEmis.value.map { mapOf("bank" to it.first, "amount" to it.second) },

            "ref1Name"         to ref1Name.value,
            "ref1Contact"      to ref1Phone.value,
            "ref1Relationship" to ref1Relation.value,
            "ref1Address"      to ref1Address.value,
            "ref2Name"         to ref2Name.value,
            "ref2Contact"      to ref2Phone.value,
            "ref2Relationship" to ref2Relation.value,
            "ref2Address"      to ref2Address.value,
            // nested uploaded documents map
            "documents" to mapOf(
                "aadhar_front"    to adFrontUrl,
                "aadhar_back"     to adBackUrl,
                "pan_card"        to panUrl,
                "gst_certificate" to gstUrl,
                "udyam_certificate" to udyamUrl,
                "shop_establishment" to shopUrl,
                "business_registration" to bizRegUrl,
                "bank_statement"  to bankUrl,
                "itr_documents"   to itrUrl,
                "profit_loss"     to pnlUrl,
                "balance_sheet"   to bsUrl,
                "address_proof"   to addrProofUrl
            )
        )

        // Gson turns the nested maps into JSON objects and the EMI list into an array. For
        // example, existingEmis [("Bank A", "5000")] becomes [{"bank":"Bank A","amount":"5000"}],
        // and a skipped GST certificate gives "gst_certificate":"". Several keys differ from the
        // state names: businessAddress is sent as officeAddress, businessPincode as
        // currentPincode, and officeOwnership as residenceType.
        val detailsJson = Gson().toJson(submitLeadMap)
        // The submit call below maps a currentUserId of -1 to 0 and passes any other id unchanged,
        // so -1 gives 0 and 42 gives 42. A blank referral code is sent as null. The PAN number,
        // phone, name, email and pincode are sent as separate arguments, in addition to their
        // copies inside the details JSON.
        uploadProgressText.value = "Submitting Business Lead..."

        // Step 3 — Submit lead to backend
        val response = ApiClient.apiService.submitLead(
            userId            = if (currentUserId != -1) currentUserId else 0,
            partnerId         = "lorlabex_finance",
            panCard           = panNumber.value,
            phone             = mobileNumber.value,
            fullName          = fullName.value,
            email             = emailAddress.value,
            pincode           = businessPincode.value,
            productId         = product.id,
            productName       = product.name,
            productCategory   = "business_loan",
            referralCode      = userReferralCode.ifBlank { null },
            source            = "app",
            details           = detailsJson
        )

        // Both checks must pass: an HTTP success whose body is missing, or whose status is false
        // or null, takes the failure branch.
        if (response.isSuccessful && response.body()?.status == true) {
            isSubmitting.value = false
            // Open the redirect link in a browser unless this is a direct submit
            val safeLink = response.body()?.redirectUrl ?: product.redirectUrl
            // The redirect URL from the response body takes priority, and product.redirectUrl is
            // used only when the body gives none. No browser is opened for direct submits or when
            // both links are null or blank.
            if (!isDirectSubmit && !safeLink.isNullOrBlank()) {
                // Opens the link with ACTION_VIEW, so the system chooses which app handles it.
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(safeLink)))
            }
            // Called on every successful submission, whether or not a link was opened.
            onSubmitSuccess()
        } else {
            isSubmitting.value = false
            // Shows the server's message when the body carries one; for a non-2xx response
            // Retrofit's body() is null, so the fixed fallback text is shown.
            errorMessage.value = response.body()?.message ?: "Lead submission failed."
        }

    } catch (e: CancellationException) {
        // Coroutine cancellation is rethrown so it propagates normally instead of being shown as
        // an error. This catch must stay before the generic Exception catch, because
        // CancellationException is itself an Exception subclass.
        throw e
    } catch (e: Exception) {
        // Any other failure, including a missing required document or a network error during
        // upload or submit, ends the busy state here.
        isSubmitting.value = false
        // When the exception has no localized message, a generic fixed text is shown instead.
        errorMessage.value = e.localizedMessage ?: "An error occurred during submission."
    }
}
