/*
 * Submits a personal-loan lead from Compose form state. It uploads each document image in a fixed
 * order and keeps the string each upload returns. It then packs all form fields and those strings
 * into one JSON string and sends it, with the top-level lead fields, through the API service.
 * Progress text, the busy flag and the error text are written back into the caller's MutableState
 * objects, so the screen can show each step as it happens. Required document URIs must be set
 * before the call, while optional ones are uploaded only when present.
 */
package com.lorlabex.bankData

import com.lorlabex.category.FirebaseProduct
import kotlinx.coroutines.CancellationException

/**
 * Every field is read from its MutableState when the details map is built, which happens only
 * after all uploads finish, so edits made while uploads are suspended may appear in what is sent.
 */
suspend fun submitDetailedPersonalLoan(
    context: android.content.Context,
    currentUserId: Int,
    product: FirebaseProduct,
    userReferralCode: String,
    isDirectSubmit: Boolean,
    onSubmitSuccess: () -> Unit,
    isSubmitting: androidx.compose.runtime.MutableState<Boolean>,
    errorMessage: androidx.compose.runtime.MutableState<String?>,
    uploadProgressText: androidx.compose.runtime.MutableState<String?>,
    aadharFrontUri: androidx.compose.runtime.MutableState<android.net.Uri?>,
    aadharBackUri: androidx.compose.runtime.MutableState<android.net.Uri?>,
    panUri: androidx.compose.runtime.MutableState<android.net.Uri?>,
    employeeIdUri: androidx.compose.runtime.MutableState<android.net.Uri?>,
    salarySlip1Uri: androidx.compose.runtime.MutableState<android.net.Uri?>,
    salarySlip2Uri: androidx.compose.runtime.MutableState<android.net.Uri?>,
    salarySlip3Uri: androidx.compose.runtime.MutableState<android.net.Uri?>,
    addressProofUri: androidx.compose.runtime.MutableState<android.net.Uri?>,
    mobileNumber: androidx.compose.runtime.MutableState<String>,
    gender: androidx.compose.runtime.MutableState<String>,
    altMobileNumber: androidx.compose.runtime.MutableState<String>,
    emailAddress: androidx.compose.runtime.MutableState<String>,
    officialEmail: androidx.compose.runtime.MutableState<String>,
    fathersName: androidx.compose.runtime.MutableState<String>,
    mothersName: androidx.compose.runtime.MutableState<String>,
    dob: androidx.compose.runtime.MutableState<String>,
    maritalStatus: androidx.compose.runtime.MutableState<String>,
    spouseName: androidx.compose.runtime.MutableState<String>,
    spouseDob: androidx.compose.runtime.MutableState<String>,
    education: androidx.compose.runtime.MutableState<String>,
    currentAddress: androidx.compose.runtime.MutableState<String>,
    permanentAddress: androidx.compose.runtime.MutableState<String>,
    pincode: androidx.compose.runtime.MutableState<String>,
    residenceType: androidx.compose.runtime.MutableState<String>,
    companyName: androidx.compose.runtime.MutableState<String>,
    employeeId: androidx.compose.runtime.MutableState<String>,
    monthlySalary: androidx.compose.runtime.MutableState<String>,
    totalExperience: androidx.compose.runtime.MutableState<String>,
    companyAddress: androidx.compose.runtime.MutableState<String>,
    loanAmount: androidx.compose.runtime.MutableState<String>,
    existingEmis: androidx.compose.runtime.MutableState<List<Pair<String, String>>>,
    ref1Name: androidx.compose.runtime.MutableState<String>,
    ref1Phone: androidx.compose.runtime.MutableState<String>,
    ref1Relation: androidx.compose.runtime.MutableState<String>,
    ref1Address: androidx.compose.runtime.MutableState<String>,
    ref2Name: androidx.compose.runtime.MutableState<String>,
    ref2Phone: androidx.compose.runtime.MutableState<String>,
    ref2Relation: androidx.compose.runtime.MutableState<String>,
    ref2Address: androidx.compose.runtime.MutableState<String>,
    panNumber: androidx.compose.runtime.MutableState<String>,
    fullName: androidx.compose.runtime.MutableState<String>
) {
    // Set before the first suspension so the screen can block a second submit. Success, rejection
    // and exceptions all set it back to false; cancellation rethrows without touching it.
    isSubmitting.value = true
    // Clears any message from an earlier attempt so a stale error does not show during this one.
    errorMessage.value = null
    try {
        // Upload Aadhaar Front (Required)
        uploadProgressText.value = "Uploading Aadhaar Front..."
        // Uploads run one after another, and if any throws, the later uploads and the lead call
        // are skipped and the catch below reports it. The !! means a required URI left null throws
        // NullPointerException here, which the same catch turns into an error message.
        val aadharFrontUrl = uploadLeadDocument(context, aadharFrontUri.value!!, "aadhar_front")

        // Upload Aadhaar Back (Required)
        uploadProgressText.value = "Uploading Aadhaar Back..."
        val aadharBackUrl = uploadLeadDocument(context, aadharBackUri.value!!, "aadhar_back")

        // Upload PAN Card (Required)
        uploadProgressText.value = "Uploading PAN Card..."
        val panUrlStr = uploadLeadDocument(context, panUri.value!!, "pan_card")

        // Upload Employee ID (Optional)
        var employeeIdUrl = ""
        // An absent optional document stays an empty string, so the documents object always
        // carries all eight keys whether or not a file was picked.
        if (employeeIdUri.value != null) {
            uploadProgressText.value = "Uploading Employee ID..."
            employeeIdUrl = uploadLeadDocument(context, employeeIdUri.value!!, "employee_id")
        }

        // Upload Salary Slip 1 (Required)
        uploadProgressText.value = "Uploading Salary Slip 1..."
        val salarySlip1Url = uploadLeadDocument(context, salarySlip1Uri.value!!, "salary_slip_1")

        // Upload Salary Slip 2 (Optional)
        var salarySlip2Url = ""
        if (salarySlip2Uri.value != null) {
            uploadProgressText.value = "Uploading Salary Slip 2..."
            salarySlip2Url = uploadLeadDocument(context, salarySlip2Uri.value!!, "salary_slip_2")
        }

        // Upload Salary Slip 3 (Optional)
        var salarySlip3Url = ""
        if (salarySlip3Uri.value != null) {
            uploadProgressText.value = "Uploading Salary Slip 3..."
            salarySlip3Url = uploadLeadDocument(context, salarySlip3Uri.value!!, "salary_slip_3")
        }

        // Upload Address Proof (Required)
        uploadProgressText.value = "Uploading Address Proof..."
        val addressProofUrl = uploadLeadDocument(context, addressProofUri.value!!, "address_proof")

        // The designation is fixed rather than taken from the form, and leadType repeats the
        // category also sent at top level. Each existing EMI pair becomes its own object: for
        // example ("Bank A", "5000") turns into bank "Bank A" and amount "5000" inside the
        // existingEmis array.
        val detailsMap = mapOf(
            "leadType" to "personal_loan",
            "contactNo" to mobileNumber.value,
            "gender" to gender.value,
            "altMobile" to altMobileNumber.value,
            "personalEmail" to emailAddress.value,
            "officialEmail" to officialEmail.value,
            "fatherName" to fathersName.value,
            "motherName" to mothersName.value,
            "dob" to dob.value,
            "maritalStatus" to maritalStatus.value,
            "spouseName" to spouseName.value,
            "spouseDob" to spouseDob.value,
            "education" to education.value,
            "currentAddress" to currentAddress.value,
            "permanentAddress" to permanentAddress.value,
            "currentPincode" to pincode.value,
            "residenceType" to residenceType.value,
            "companyName" to companyName.value,
            "designation" to "Employee",
            "employeeId" to employeeId.value,
            "monthlySalary" to monthlySalary.value,
            "totalExperience" to totalExperience.value,
            "officeAddress" to companyAddress.value,
            "loanAmount" to loanAmount.value,
            "existingEmis" to existingEmis.value.map { mapOf("bank" to it.first, "amount" to it.second) },
            "ref1Name" to ref1Name.value,
            "ref1Contact" to ref1Phone.value,
            "ref1Relationship" to ref1Relation.value,
            "ref1Address" to ref1Address.value,
            "ref2Name" to ref2Name.value,
            "ref2Contact" to ref2Phone.value,
            "ref2Relationship" to ref2Relation.value,
            "ref2Address" to ref2Address.value,
            "documents" to mapOf(
                "aadhar_front" to aadharFrontUrl,
                "aadhar_back" to aadharBackUrl,
                "pan_card" to panUrlStr,
                "employee_id" to employeeIdUrl,
                "salary_slip_1" to salarySlip1Url,
                "salary_slip_2" to salarySlip2Url,
                "salary_slip_3" to salarySlip3Url,
                "address_proof" to addressProofUrl
            )
        )

        // Nested maps and lists become JSON objects and arrays in the one string sent as
        // details.
        val detailsJson = com.google.gson.Gson().toJson(detailsMap)

        uploadProgressText.value = "Submitting Lead Application..."
        // A currentUserId of -1 is sent as 0, while any other value such as 42 is sent unchanged.
        // A referral code that is empty or only spaces is sent as null rather than as text.
        val response = com.lorlabex.network.ApiClient.apiService.submitLead(
            userId = if (currentUserId != -1) currentUserId else 0,
            partnerId = "lorlabex_finance",
            panCard = panNumber.value,
            phone = mobileNumber.value,
            fullName = fullName.value,
            email = emailAddress.value,
            pincode = pincode.value,
            productId = product.id,
            productName = product.name,
            productCategory = "personal_loan",
            referralCode = if (userReferralCode.isBlank()) null else userReferralCode,
            source = "app",
            details = detailsJson
        )

        // Success needs both a successful HTTP response and status true in the body. A null body
        // makes the comparison false, so a reply without a body also goes to the else branch.
        if (response.isSuccessful && response.body()?.status == true) {
            // Cleared before opening a page and before the callback, so the screen is not left
            // busy if either of them navigates away.
            isSubmitting.value = false
            // The server's redirect takes precedence, and product.redirectUrl is used only when
            // the body gives none.
            val redirectUrl = response.body()?.redirectUrl ?: product.redirectUrl
            // Direct submits never open a page, and a null or blank URL is skipped as well, so
            // only a non-blank URL is parsed and launched as a view intent.
            if (!isDirectSubmit && !redirectUrl.isNullOrBlank()) {
                val intent = android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(redirectUrl))
                context.startActivity(intent)
            }
            onSubmitSuccess()
        } else {
            isSubmitting.value = false
            // When the body is missing or has no message, the fixed text is shown instead.
            errorMessage.value = response.body()?.message ?: "Lead submission failed."
        }
    } catch (e: CancellationException) {
        // CancellationException is an Exception, so without this rethrow the catch below would
        // swallow coroutine cancellation and show it as a submission error.
        throw e
    } catch (e: Exception) {
        isSubmitting.value = false
        // Uses the exception's localized message and falls back to fixed text when the exception
        // has none, such as some null-pointer cases.
        errorMessage.value = e.localizedMessage ?: "An error occurred during submission."
    }
}
