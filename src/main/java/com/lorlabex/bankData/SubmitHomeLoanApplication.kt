/*
 * Uploads a home loan applicant's documents one at a time, builds a JSON details payload from the
 * form state and submits it as a lead through the API. It reports progress, busy state and errors
 * back through the Compose states it is given. Each upload returns a URL string, and those URLs
 * are gathered into a document map. The value "Salaried" in employmentType picks the salaried or
 * the business path, both for uploads and for the fields sent. The details map is serialized with
 * Gson and passed to submitLead. The response then decides between redirect-and-callback and an
 * error message.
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
 * Caller precondition: aadharFront, aadharBack, pan, addressProof, saleAgreement and
 * propertyPapers URIs must be non-null, plus salarySlip1 and salariedBankStatement for "Salaried"
 * or businessBankStatement and itr otherwise. A missing one makes `!!` throw NullPointerException,
 * which the generic catch turns into an error message, so nothing is submitted.
 */
suspend fun submitHomeLoanApplication(
    context: Context,
    categoryKey: String,
    currentUserId: Int,
    product: FirebaseProduct,
    userReferralCode: String,
    isDirectSubmit: Boolean,
    onSubmitSuccess: () -> Unit,

    // ── States ──
    isSubmitting: MutableState<Boolean>,
    errorMessage: MutableState<String?>,
    uploadProgressText: MutableState<String>,

    // ── Files (Docs) ──
    aadharFrontUri: MutableState<Uri?>, aadharBackUri: MutableState<Uri?>, panUri: MutableState<Uri?>,
    addressProofUri: MutableState<Uri?>, saleAgreementUri: MutableState<Uri?>, propertyPapersUri: MutableState<Uri?>,
    registryTitleUri: MutableState<Uri?>, propertyTaxUri: MutableState<Uri?>,
    employmentType: MutableState<String>, employeeIdUri: MutableState<Uri?>,
    salarySlip1Uri: MutableState<Uri?>, salarySlip2Uri: MutableState<Uri?>, salarySlip3Uri: MutableState<Uri?>,
    salariedBankStatementUri: MutableState<Uri?>,
    businessBankStatementUri: MutableState<Uri?>, itrUri: MutableState<Uri?>, gstCertUri: MutableState<Uri?>,
    udyamCertUri: MutableState<Uri?>, businessRegUri: MutableState<Uri?>,

    // ── Form Fields ──
    mobileNumber: MutableState<String>, gender: MutableState<String>,
    altMobileNumber: MutableState<String>, emailAddress: MutableState<String>,
    officialEmail: MutableState<String>, fathersName: MutableState<String>,
    mothersName: MutableState<String>, dob: MutableState<String>,
    maritalStatus: MutableState<String>, spouseName: MutableState<String>,
    spouseDob: MutableState<String>, education: MutableState<String>,
    currentAddress: MutableState<String>, permanentAddress: MutableState<String>,
    pincode: MutableState<String>, residenceType: MutableState<String>,
    loanPurpose: MutableState<String>, propertyValue: MutableState<String>,
    requiredLoanAmount: MutableState<String>, propertyAddress: MutableState<String>,
    propertyPinCode: MutableState<String>, existingEmis: MutableState<List<Pair<String, String>>>,
    ref1Name: MutableState<String>, ref1Phone: MutableState<String>,
    ref1Relation: MutableState<String>, ref1Address: MutableState<String>,
    ref2Name: MutableState<String>, ref2Phone: MutableState<String>,
    ref2Relation: MutableState<String>, ref2Address: MutableState<String>,
    companyName: MutableState<String>, employeeId: MutableState<String>,
    designation: MutableState<String>, netSalary: MutableState<String>,
    salaryCreditBank: MutableState<String>, currentCompanyExp: MutableState<String>,
    totalExp: MutableState<String>, companyAddress: MutableState<String>,
    businessName: MutableState<String>, businessType: MutableState<String>,
    natureOfBusiness: MutableState<String>, businessVintage: MutableState<String>,
    annualTurnover: MutableState<String>, monthlyBusinessIncome: MutableState<String>,
    businessAddress: MutableState<String>, businessPincode: MutableState<String>,
    gstNumber: MutableState<String>, udyamNumber: MutableState<String>,
    panNumber: MutableState<String>,
    fullName: MutableState<String>
) {
    // Marks the flow busy and clears any message left from an earlier attempt before work starts,
    // so the UI never shows a stale error while a new submission is running.
    isSubmitting.value = true
    errorMessage.value = null
    try {
        // ── 1. Upload Documents ──
        uploadProgressText.value = "Uploading Aadhaar Front..."
        // Uploads run strictly in sequence, and the progress text is set just before each one so
        // the UI names the document in flight. If any upload throws, the remaining uploads and the
        // API submission are skipped and control goes to the catch blocks.
        val adFrontUrl = uploadLeadDocument(context, aadharFrontUri.value!!, "aadhar_front")
        uploadProgressText.value = "Uploading Aadhaar Back..."
        val adBackUrl = uploadLeadDocument(context, aadharBackUri.value!!, "aadhar_back")
        uploadProgressText.value = "Uploading PAN Card..."
        val panUrl = uploadLeadDocument(context, panUri.value!!, "pan_card")
        uploadProgressText.value = "Uploading Address Proof..."
        val addressProofUrl = uploadLeadDocument(context, addressProofUri.value!!, "address_proof")

        uploadProgressText.value = "Uploading Sale Agreement..."
        val saleAgreementUrl = uploadLeadDocument(context, saleAgreementUri.value!!, "sale_agreement")
        uploadProgressText.value = "Uploading Property Papers..."
        val propertyPapersUrl = uploadLeadDocument(context, propertyPapersUri.value!!, "property_papers")
        // Optional documents start as empty strings, and the isNotBlank checks further down use
        // that to leave their keys out of the document map.
        var registryTitleUrl = ""
        if (registryTitleUri.value != null) {
            uploadProgressText.value = "Uploading Registry Title..."
            registryTitleUrl = uploadLeadDocument(context, registryTitleUri.value!!, "registry_title")
        }
        var propertyTaxUrl = ""
        if (propertyTaxUri.value != null) {
            uploadProgressText.value = "Uploading Tax Receipt..."
            propertyTaxUrl = uploadLeadDocument(context, propertyTaxUri.value!!, "property_tax_receipt")
        }

        var employeeIdCardUrl = ""
        var slip1Url = ""
        var slip2Url = ""
        var slip3Url = ""
        var bankStmtUrl = ""
        var itrUrl = ""
        var gstCertUrl = ""
        var udyamCertUrl = ""
        var businessRegUrl = ""

        // Exact, case-sensitive match, so any other value, including an empty string, takes the
        // business branch.
        if (employmentType.value == "Salaried") {
            if (employeeIdUri.value != null) {
                uploadProgressText.value = "Uploading ID Card..."
                employeeIdCardUrl = uploadLeadDocument(context, employeeIdUri.value!!, "employee_id_card")
            }
            uploadProgressText.value = "Uploading Salary Slip 1..."
            slip1Url = uploadLeadDocument(context, salarySlip1Uri.value!!, "salary_slip_1")
            if (salarySlip2Uri.value != null) {
                uploadProgressText.value = "Uploading Salary Slip 2..."
                slip2Url = uploadLeadDocument(context, salarySlip2Uri.value!!, "salary_slip_2")
            }
            if (salarySlip3Uri.value != null) {
                uploadProgressText.value = "Uploading Salary Slip 3..."
                slip3Url = uploadLeadDocument(context, salarySlip3Uri.value!!, "salary_slip_3")
            }
            uploadProgressText.value = "Uploading Bank Statement..."
            bankStmtUrl = uploadLeadDocument(context, salariedBankStatementUri.value!!, "bank_statement")
        } else {
            uploadProgressText.value = "Uploading Bank Statement..."
            bankStmtUrl = uploadLeadDocument(context, businessBankStatementUri.value!!, "business_bank_statement")
            uploadProgressText.value = "Uploading ITR Documents..."
            itrUrl = uploadLeadDocument(context, itrUri.value!!, "itr_docs")
            if (gstCertUri.value != null) {
                uploadProgressText.value = "Uploading GST Certificate..."
                gstCertUrl = uploadLeadDocument(context, gstCertUri.value!!, "gst_certificate")
            }
            if (udyamCertUri.value != null) {
                uploadProgressText.value = "Uploading UDYAM Certificate..."
                udyamCertUrl = uploadLeadDocument(context, udyamCertUri.value!!, "udyam_certificate")
            }
            if (businessRegUri.value != null) {
                uploadProgressText.value = "Uploading Business Proof..."
                businessRegUrl = uploadLeadDocument(context, businessRegUri.value!!, "business_proof")
            }
        }

        // The six mandatory documents are always present. Several map keys differ from the names
        // passed to uploadLeadDocument: property_tax_receipt becomes property_tax,
        // employee_id_card becomes employee_id, itr_docs becomes itr_receipt and business_proof
        // becomes business_registration. Both bank statements share the key bank_statement.
        val docUrls = mutableMapOf<String, String>("aadhar_front" to adFrontUrl, "aadhar_back" to adBackUrl, "pan_card" to panUrl, "address_proof" to addressProofUrl, "sale_agreement" to saleAgreementUrl, "property_papers" to propertyPapersUrl)
        // An optional entry is added only when its URL is non-blank, so a skipped upload or one
        // that returned a blank URL leaves the key out entirely.
        if (registryTitleUrl.isNotBlank()) docUrls["registry_title"] = registryTitleUrl
        if (propertyTaxUrl.isNotBlank()) docUrls["property_tax"] = propertyTaxUrl

        if (employmentType.value == "Salaried") {
            if (employeeIdCardUrl.isNotBlank()) docUrls["employee_id"] = employeeIdCardUrl
            // Unlike the optional slips, salary_slip_1 and bank_statement are written without a
            // blank check, because their uploads are mandatory on this path.
            docUrls["salary_slip_1"] = slip1Url
            if (slip2Url.isNotBlank()) docUrls["salary_slip_2"] = slip2Url
            if (slip3Url.isNotBlank()) docUrls["salary_slip_3"] = slip3Url
            docUrls["bank_statement"] = bankStmtUrl
        } else {
            docUrls["bank_statement"] = bankStmtUrl
            docUrls["itr_receipt"] = itrUrl
            if (gstCertUrl.isNotBlank()) docUrls["gst_certificate"] = gstCertUrl
            if (udyamCertUrl.isNotBlank()) docUrls["udyam_certificate"] = udyamCertUrl
            if (businessRegUrl.isNotBlank()) docUrls["business_registration"] = businessRegUrl
        }

        // ── 2. Prepare Details Map ──
        val detailsMap = mutableMapOf<String, Any?>(
            "leadType" to categoryKey, "contactNo" to mobileNumber.value, "gender" to gender.value,
            "altMobile" to altMobileNumber.value, "personalEmail" to emailAddress.value,
            "officialEmail" to officialEmail.value, "fatherName" to fathersName.value,
            "motherName" to mothersName.value, "dob" to dob.value,
            "maritalStatus" to maritalStatus.value, "spouseName" to spouseName.value,
            "spouseDob" to spouseDob.value, "education" to education.value,
            "currentAddress" to currentAddress.value, "permanentAddress" to permanentAddress.value,
            "currentPincode" to pincode.value, "residenceType" to residenceType.value,
            "employmentType" to employmentType.value, "loanPurpose" to loanPurpose.value,
            "propertyValue" to propertyValue.value, "loanAmount" to requiredLoanAmount.value,
            "propertyAddress" to propertyAddress.value, "propertyPin" to propertyPinCode.value,
            "existingEmis" to existingEmis.value.map { mapOf("bank" to it.first, "amount" to it.second) },
            "ref1Name" to ref1Name.value, "ref1Contact" to ref1Phone.value,
            "ref1Relationship" to ref1Relation.value, "ref1Address" to ref1Address.value,
            "ref2Name" to ref2Name.value, "ref2Contact" to ref2Phone.value,
            "ref2Relationship" to ref2Relation.value, "ref2Address" to ref2Address.value,
            "documents" to docUrls
        )

        // Employment-specific fields are added on top of the common ones, using the same branch
        // test as the uploads so the fields match the uploaded documents. Both branches write
        // officeAddress, from companyAddress or businessAddress respectively.
        if (employmentType.value == "Salaried") {
            detailsMap["companyName"] = companyName.value
            detailsMap["employeeId"] = employeeId.value
            detailsMap["designation"] = designation.value
            detailsMap["monthlySalary"] = netSalary.value
            detailsMap["salaryCreditBank"] = salaryCreditBank.value
            detailsMap["currentCompanyExp"] = currentCompanyExp.value
            detailsMap["totalExperience"] = totalExp.value
            detailsMap["officeAddress"] = companyAddress.value
        } else {
            detailsMap["businessName"] = businessName.value
            detailsMap["businessType"] = businessType.value
            detailsMap["natureOfBusiness"] = natureOfBusiness.value
            detailsMap["businessVintage"] = businessVintage.value
            detailsMap["annualTurnover"] = annualTurnover.value
            detailsMap["monthlyBusinessIncome"] = monthlyBusinessIncome.value
            detailsMap["officeAddress"] = businessAddress.value
            detailsMap["officePincode"] = businessPincode.value
            // GST and UDYAM numbers are optional and sent only when non-blank, matching how their
            // certificates are handled above.
            if (gstNumber.value.isNotBlank()) detailsMap["gstNumber"] = gstNumber.value
            if (udyamNumber.value.isNotBlank()) detailsMap["udyamNumber"] = udyamNumber.value
        }

        // Gson turns the nested document map and the existingEmis list into nested JSON. For
        // example, existingEmis of listOf("ABC" to "5000") becomes
        // [{"bank":"ABC","amount":"5000"}]. All amounts and numbers stay JSON strings because the
        // form values are Strings.
        val detailsJson = Gson().toJson(detailsMap)

        // ── 3. Submit via API ──
        uploadProgressText.value = "Submitting Loan Application..."
        // Identity fields go as separate parameters while the rest travels in the details JSON. A
        // currentUserId of -1 is sent as 0, and a blank referral code is sent as null rather than
        // an empty string. partnerId and source are fixed values.
        val response = ApiClient.apiService.submitLead(
            userId = if (currentUserId != -1) currentUserId else 0,
            partnerId = "lorlabex_finance",
            panCard = panNumber.value,
            phone = mobileNumber.value,
            fullName = fullName.value,
            email = emailAddress.value,
            pincode = pincode.value,
            productId = product.id,
            productName = product.name,
            productCategory = categoryKey,
            referralCode = userReferralCode.ifBlank { null },
            source = "app",
            details = detailsJson
        )

        // Success needs both a 2xx HTTP status and a body whose status is true. A 2xx response
        // with status false, or with no body, goes to the error branch.
        if (response.isSuccessful && response.body()?.status == true) {
            isSubmitting.value = false
            // A redirect URL returned by the server takes precedence, and the product's own
            // redirectUrl is used only when the response has none.
            val finalRedirectUrl = response.body()?.redirectUrl ?: product.redirectUrl
            // Direct submissions skip the browser hand-off, as does a null or blank URL. If
            // startActivity throws, for example because no app can view the URI, the generic catch
            // sets an error and onSubmitSuccess is not reached, even though the server accepted
            // the lead.
            if (!isDirectSubmit && !finalRedirectUrl.isNullOrBlank()) {
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(finalRedirectUrl)))
            }
            // Runs after isSubmitting is cleared, so the callback sees the flow as finished.
            onSubmitSuccess()
        } else {
            isSubmitting.value = false
            // Prefers the server's message. With Retrofit, a non-2xx response has a null body(),
            // so HTTP failures always show the fallback text.
            errorMessage.value = response.body()?.message ?: "Application submission failed."
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        isSubmitting.value = false
        // Uses the exception's own message when present, for example a network or upload failure,
        // and otherwise the generic text, which also covers the NullPointerException from a
        // missing mandatory URI.
        errorMessage.value = e.message ?: "An error occurred during submission."
    }
}
