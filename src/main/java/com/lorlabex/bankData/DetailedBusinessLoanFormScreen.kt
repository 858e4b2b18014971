/*
 * Runs a five-step business-loan lead wizard in Jetpack Compose whose entries live in remembered
 * state holders created inside DetailedBusinessLoanFormScreen. Every read and write of those
 * holders goes through small top-level get and set functions that only touch .value, so the
 * composable, the field callbacks and the validity check all share the same holders. On each
 * recomposition the current step number picks which cards are drawn and which rule decides
 * isStepValid, and that flag gates the navigation or submit buttons. At the last step a coroutine
 * hands the holders themselves, not their values, to submitBusinessLead.
 */
package com.lorlabex.bankData

import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.lorlabex.auth.SessionManager
import com.lorlabex.category.FirebaseProduct

import kotlinx.coroutines.launch

/**
 * Getters and setters that read and write the loan form's state holders for the
 * personal, business, identity and bank details.
 */
internal fun getCurrentStep(delegate: MutableIntState) = delegate.intValue
/**
 * Step moves happen only through this setter: StepButtons gets it as a callback for steps 1 to 4,
 * and the submit step's back action calls it with 4.
 */
private fun setCurrentStep(delegate: MutableIntState, step: Int) { delegate.intValue = step }
internal fun getFullName(delegate: MutableState<String>) = delegate.value
private fun setFullName(delegate: MutableState<String>, value: String) { delegate.value = value }
internal fun getMobileNumber(delegate: MutableState<String>) = delegate.value
private fun setMobileNumber(delegate: MutableState<String>, value: String) { delegate.value = value }
internal fun getAltMobileNumber(delegate: MutableState<String>) = delegate.value
private fun setAltMobileNumber(delegate: MutableState<String>, value: String) { delegate.value = value }
internal fun getGender(delegate: MutableState<String>) = delegate.value
private fun setGender(delegate: MutableState<String>, value: String) { delegate.value = value }
internal fun getEmailAddress(delegate: MutableState<String>) = delegate.value
private fun setEmailAddress(delegate: MutableState<String>, value: String) { delegate.value = value }
internal fun getOfficialEmail(delegate: MutableState<String>) = delegate.value
private fun setOfficialEmail(delegate: MutableState<String>, value: String) { delegate.value = value }
internal fun getFathersName(delegate: MutableState<String>) = delegate.value
private fun setFathersName(delegate: MutableState<String>, value: String) { delegate.value = value }
internal fun getMothersName(delegate: MutableState<String>) = delegate.value
private fun setMothersName(delegate: MutableState<String>, value: String) { delegate.value = value }
internal fun getDob(delegate: MutableState<String>) = delegate.value
private fun setDob(delegate: MutableState<String>, value: String) { delegate.value = value }
internal fun getMaritalStatus(delegate: MutableState<String>) = delegate.value
private fun setMaritalStatus(delegate: MutableState<String>, value: String) { delegate.value = value }
internal fun getEducation(delegate: MutableState<String>) = delegate.value
internal fun setEducation(delegate: MutableState<String>, value: String) { delegate.value = value }
internal fun getBusinessName(delegate: MutableState<String>) = delegate.value
private fun setBusinessName(delegate: MutableState<String>, value: String) { delegate.value = value }
internal fun getBusinessType(delegate: MutableState<String>) = delegate.value
internal fun setBusinessType(delegate: MutableState<String>, value: String) { delegate.value = value }
internal fun getNatureOfBusiness(delegate: MutableState<String>) = delegate.value
private fun setNatureOfBusiness(delegate: MutableState<String>, value: String) { delegate.value = value }
internal fun getBusinessVintage(delegate: MutableState<String>) = delegate.value
private fun setBusinessVintage(delegate: MutableState<String>, value: String) { delegate.value = value }
internal fun getAnnualTurnover(delegate: MutableState<String>) = delegate.value
private fun setAnnualTurnover(delegate: MutableState<String>, value: String) { delegate.value = value }
internal fun getMonthlyBusinessIncome(delegate: MutableState<String>) = delegate.value
private fun setMonthlyBusinessIncome(delegate: MutableState<String>, value: String) { delegate.value = value }
internal fun getRequiredLoanAmount(delegate: MutableState<String>) = delegate.value
private fun setRequiredLoanAmount(delegate: MutableState<String>, value: String) { delegate.value = value }
internal fun getBusinessAddress(delegate: MutableState<String>) = delegate.value
private fun setBusinessAddress(delegate: MutableState<String>, value: String) { delegate.value = value }
internal fun getBusinessPincode(delegate: MutableState<String>) = delegate.value
private fun setBusinessPincode(delegate: MutableState<String>, value: String) { delegate.value = value }
internal fun getOfficeOwnership(delegate: MutableState<String>) = delegate.value
private fun setOfficeOwnership(delegate: MutableState<String>, value: String) { delegate.value = value }
private fun getAadharNumber(delegate: MutableState<String>) = delegate.value
private fun setAadharNumber(delegate: MutableState<String>, value: String) { delegate.value = value }
internal fun getPanNumber(delegate: MutableState<String>) = delegate.value
private fun setPanNumber(delegate: MutableState<String>, value: String) { delegate.value = value }
internal fun getGstNumber(delegate: MutableState<String>) = delegate.value
private fun setGstNumber(delegate: MutableState<String>, value: String) { delegate.value = value }
internal fun getUdyamNumber(delegate: MutableState<String>) = delegate.value
private fun setUdyamNumber(delegate: MutableState<String>, value: String) { delegate.value = value }
/**
 * A composable reads .value here, so Compose records the read and recomposes the caller whenever a
 * new EMI list is stored.
 */
internal fun getExistingEmis(delegate: MutableState<List<Pair<String, String>>>) = delegate.value
/**
 * The list is read-only, so each change arrives as a whole new list. The holder from
 * mutableStateOf uses structural equality by default, so storing a list equal to the current one
 * causes no recomposition.
 */
private fun setExistingEmis(delegate: MutableState<List<Pair<String, String>>>, list: List<Pair<String, String>>) { delegate.value = list }
internal fun getCurrentAccountBankName(delegate: MutableState<String>) = delegate.value
private fun setCurrentAccountBankName(delegate: MutableState<String>, value: String) { delegate.value = value }
internal fun getCurrentAccountNumber(delegate: MutableState<String>) = delegate.value

// State accessors and setters used by the loan form's delegated fields.
private fun setCurrentAccountNumber(currentAccountNumberState: MutableState<String>, value: String) { currentAccountNumberState.value = value }

/**
 * The declaration flag is read both for the toggleable row and the checkbox display and by the
 * step-5 validity rule, so all three always agree.
 */
private fun getAgreedToTerms(agreedToTermsState: MutableState<Boolean>): Boolean = agreedToTermsState.value

private fun setAgreedToTerms(agreedToTermsState: MutableState<Boolean>, value: Boolean) { agreedToTermsState.value = value }

private fun getIsSubmitting(isSubmittingState: MutableState<Boolean>): Boolean = isSubmittingState.value

/**
 * The submit flag is written only through this setter in the code shown here; SubmitStepButtons
 * receives the holder itself rather than a value read through it.
 */
fun setIsSubmitting(isSubmittingState: MutableState<Boolean>, value: Boolean) { isSubmittingState.value = value }

fun getUploadProgressText(uploadProgressTextState: MutableState<String>): String = uploadProgressTextState.value

fun setUploadProgressText(uploadProgressTextState: MutableState<String>, value: String) { uploadProgressTextState.value = value }

/**
 * Null means no message; the screen starts with null and hands whatever is stored here to
 * LeadFormScaffold on each recomposition.
 */
fun getErrorMessage(errorMessageState: MutableState<String?>): String? = errorMessageState.value

fun setErrorMessage(errorMessageState: MutableState<String?>, value: String?) { errorMessageState.value = value }

private fun getRef1Name(ref1NameState: MutableState<String>): String = ref1NameState.value

private fun setRef1Name(ref1NameState: MutableState<String>, value: String) { ref1NameState.value = value }

private fun getRef1Phone(ref1PhoneState: MutableState<String>): String = ref1PhoneState.value

private fun setRef1Phone(ref1PhoneState: MutableState<String>, value: String) { ref1PhoneState.value = value }

private fun getRef1Relation(ref1RelationState: MutableState<String>): String = ref1RelationState.value

private fun setRef1Relation(ref1RelationState: MutableState<String>, value: String) { ref1RelationState.value = value }

private fun getRef1Address(ref1AddressState: MutableState<String>): String = ref1AddressState.value

private fun setRef1Address(ref1AddressState: MutableState<String>, value: String) { ref1AddressState.value = value }

private fun getRef2Name(ref2NameState: MutableState<String>): String = ref2NameState.value

private fun setRef2Name(ref2NameState: MutableState<String>, value: String) { ref2NameState.value = value }

private fun getRef2Phone(ref2PhoneState: MutableState<String>): String = ref2PhoneState.value

private fun setRef2Phone(ref2PhoneState: MutableState<String>, value: String) { ref2PhoneState.value = value }

private fun getRef2Relation(ref2RelationState: MutableState<String>): String = ref2RelationState.value

private fun setRef2Relation(ref2RelationState: MutableState<String>, value: String) { ref2RelationState.value = value }

private fun getRef2Address(ref2AddressState: MutableState<String>): String = ref2AddressState.value

private fun setRef2Address(ref2AddressState: MutableState<String>, value: String) { ref2AddressState.value = value }

/**
 * Document slots take their Uri holders directly, so these Uri accessors serve the step-5 validity
 * check rather than the slots themselves.
 */
private fun getAadharFrontUri(aadharFrontUriState: MutableState<Uri?>): Uri? = aadharFrontUriState.value

private fun setAadharFrontUri(aadharFrontUriState: MutableState<Uri?>, uri: Uri?) { aadharFrontUriState.value = uri }

private fun getAadharBackUri(aadharBackUriState: MutableState<Uri?>): Uri? = aadharBackUriState.value

private fun setAadharBackUri(aadharBackUriState: MutableState<Uri?>, uri: Uri?) { aadharBackUriState.value = uri }

private fun getPanUri(panUriState: MutableState<Uri?>): Uri? = panUriState.value

private fun setPanUri(panUriState: MutableState<Uri?>, uri: Uri?) { panUriState.value = uri }

private fun getGstCertificateUri(gstCertificateUriState: MutableState<Uri?>): Uri? = gstCertificateUriState.value

private fun setGstCertificateUri(gstCertificateUriState: MutableState<Uri?>, uri: Uri?) { gstCertificateUriState.value = uri }

private fun getUdyamCertificateUri(udyamCertificateUriState: MutableState<Uri?>): Uri? = udyamCertificateUriState.value

private fun setUdyamCertificateUri(udyamCertificateUriState: MutableState<Uri?>, uri: Uri?) { udyamCertificateUriState.value = uri }

private fun getShopEstablishmentUri(shopEstablishmentUriState: MutableState<Uri?>): Uri? = shopEstablishmentUriState.value

private fun setShopEstablishmentUri(shopEstablishmentUriState: MutableState<Uri?>, uri: Uri?) { shopEstablishmentUriState.value = uri }

private fun getBusinessRegistrationUri(businessRegistrationUriState: MutableState<Uri?>): Uri? = businessRegistrationUriState.value

private fun setBusinessRegistrationUri(businessRegistrationUriState: MutableState<Uri?>, uri: Uri?) { businessRegistrationUriState.value = uri }

private fun getBankStatementUri(bankStatementUriState: MutableState<Uri?>): Uri? = bankStatementUriState.value

private fun setBankStatementUri(bankStatementUriState: MutableState<Uri?>, uri: Uri?) { bankStatementUriState.value = uri }

private fun getItrUri(itrUriState: MutableState<Uri?>): Uri? = itrUriState.value

private fun setItrUri(itrUriState: MutableState<Uri?>, uri: Uri?) { itrUriState.value = uri }

private fun getProfitLossUri(profitLossUriState: MutableState<Uri?>): Uri? = profitLossUriState.value

private fun setProfitLossUri(profitLossUriState: MutableState<Uri?>, uri: Uri?) { profitLossUriState.value = uri }

private fun getBalanceSheetUri(balanceSheetUriState: MutableState<Uri?>): Uri? = balanceSheetUriState.value

private fun setBalanceSheetUri(balanceSheetUriState: MutableState<Uri?>, uri: Uri?) { balanceSheetUriState.value = uri }

private fun getAddressProofUri(addressProofUriState: MutableState<Uri?>): Uri? = addressProofUriState.value

private fun setAddressProofUri(addressProofUriState: MutableState<Uri?>, uri: Uri?) { addressProofUriState.value = uri }

/**
 * The chosen proof type feeds two places: the dropdown's shown value and the label of the
 * address-proof upload slot.
 */
fun getAddressProofType(addressProofTypeState: MutableState<String>): String = addressProofTypeState.value

fun setAddressProofType(addressProofTypeState: MutableState<String>, value: String) { addressProofTypeState.value = value }

/**
 * The business-loan lead form, a five-step wizard: personal info, KYC and business, loan and
 * banking, two references, documents with the declaration. Its fields are read and written
 * through the accessors above. Each step's Next stays disabled until its required fields are
 * filled; the last step's submit needs Aadhaar front and back, PAN, the bank statement, the ITR,
 * an address proof and the declaration ticked. submitBusinessLead uploads the documents and sends
 * the lead.
 */
@Composable
fun DetailedBusinessLoanFormScreen(
    product: FirebaseProduct,
    onBackClick: () -> Unit,
    onSubmitSuccess: () -> Unit,
    userReferralCode: String = ""
) {
    val context = LocalContext.current
    // The scope belongs to this composition, so the submit coroutine launched from it is cancelled
    // if the screen leaves composition mid-upload.
    val scope = rememberCoroutineScope()
    // With no key, the user ID is read from SessionManager once, when the screen enters
    // composition, and reused for every later submit from the same screen instance.
    val currentUserId = remember { SessionManager(context).getUserId() }
    // Keyed on category and redirectUrl, the decision is recomputed only when one of those product
    // fields changes, not on every recomposition.
    val isDirectSubmit = remember(product.category, product.redirectUrl) { isDirectSubmit(product) }
    // The title is shown by the scaffold and also embedded in the declaration text on step 5. For
    // example, a direct-submit product makes it read "my Add Lead application".
    val formTitle = if (isDirectSubmit) "Add Lead" else "Business Loan Application"
    // Steps are numbered from 1, so step n shows stepsList[n - 1]; the size of 5 is also what
    // makes step 5 the submit step below.
    val stepsList = listOf("Personal Info", "KYC & Business", "Loan & Banking", "References", "Documents")
    // Every holder below is created with remember, so the whole form lives only while this
    // composable stays in composition. The step counter starts at 1, the Personal Info card.
    val currentStep = remember { mutableIntStateOf(1) }

    // Step 1: Personal Info
    val fullName = remember { mutableStateOf("") }
    // Dropdown-backed fields start with a preset choice, so they never need a non-blank check in
    // the validity rules.
    val gender = remember { mutableStateOf("Male") }
    val mobileNumber = remember { mutableStateOf("") }
    val altMobileNumber = remember { mutableStateOf("") }
    val emailAddress = remember { mutableStateOf("") }
    val officialEmail = remember { mutableStateOf("") }
    val fathersName = remember { mutableStateOf("") }
    val mothersName = remember { mutableStateOf("") }
    val dob = remember { mutableStateOf("") }
    val maritalStatus = remember { mutableStateOf("Single") }
    val education = remember { mutableStateOf("Graduate") }
    // Step 2: KYC & Business
    val aadharNumber = remember { mutableStateOf("") }
    val panNumber = remember { mutableStateOf("") }
    val businessName = remember { mutableStateOf("") }
    // The default equals the first entry of businessTypeOptions, so the dropdown opens on a listed
    // choice.
    val businessType = remember { mutableStateOf("Proprietorship") }
    val natureOfBusiness = remember { mutableStateOf("") }
    val businessVintage = remember { mutableStateOf("") }
    val annualTurnover = remember { mutableStateOf("") }
    val monthlyBusinessIncome = remember { mutableStateOf("") }
    val businessAddress = remember { mutableStateOf("") }
    val businessPincode = remember { mutableStateOf("") }
    // The default equals the first entry of officeOwnershipOptions.
    val officeOwnership = remember { mutableStateOf("Owned") }
    val gstNumber = remember { mutableStateOf("") }
    val udyamNumber = remember { mutableStateOf("") }
    // Step 3: Loan & Banking
    val requiredLoanAmount = remember { mutableStateOf("") }
    val currentAccountBankName = remember { mutableStateOf("") }
    val currentAccountNumber = remember { mutableStateOf("") }
    // Starts empty, and an empty list passes step 3's EMI rule because all() on an empty list is
    // true.
    val existingEmis = remember { mutableStateOf(listOf<Pair<String, String>>()) }
    // Step 4: References
    val ref1Name = remember { mutableStateOf("") }
    val ref1Phone = remember { mutableStateOf("") }
    val ref1Relation = remember { mutableStateOf("") }
    val ref1Address = remember { mutableStateOf("") }
    val ref2Name = remember { mutableStateOf("") }
    val ref2Phone = remember { mutableStateOf("") }
    val ref2Relation = remember { mutableStateOf("") }
    val ref2Address = remember { mutableStateOf("") }
    // Step 5: Documents and declaration
    val aadharFrontUri = remember { mutableStateOf<Uri?>(null) }
    val aadharBackUri = remember { mutableStateOf<Uri?>(null) }
    val panUri = remember { mutableStateOf<Uri?>(null) }
    val gstCertificateUri = remember { mutableStateOf<Uri?>(null) }
    val udyamCertificateUri = remember { mutableStateOf<Uri?>(null) }
    val shopEstablishmentUri = remember { mutableStateOf<Uri?>(null) }
    val businessRegistrationUri = remember { mutableStateOf<Uri?>(null) }
    val bankStatementUri = remember { mutableStateOf<Uri?>(null) }
    val itrUri = remember { mutableStateOf<Uri?>(null) }
    val profitLossUri = remember { mutableStateOf<Uri?>(null) }
    val balanceSheetUri = remember { mutableStateOf<Uri?>(null) }
    val addressProofUri = remember { mutableStateOf<Uri?>(null) }
    // The default is the last entry of addressProofTypeOptions. It also sets the upload label, so
    // the slot first reads "Upload Utility Bill *".
    val addressProofType = remember { mutableStateOf("Utility Bill") }
    // Starts unticked, so step 5 is never valid until the user ticks the declaration.
    val agreedToTerms = remember { mutableStateOf(false) }
    // Submit feedback
    val isSubmitting = remember { mutableStateOf(false) }
    val errorMessage = remember { mutableStateOf<String?>(null) }
    // Empty until something stores progress text; SubmitStepButtons receives the current string on
    // each recomposition.
    val uploadProgressText = remember { mutableStateOf("") }

    // Reading intValue inside composition subscribes this function, so a step change redraws the
    // card and re-runs the validity rule.
    val step = getCurrentStep(currentStep)
    // Recomputed on every recomposition from the current holder values, so each keystroke can
    // enable or disable the buttons at once. The else branch is step 5's rule: it needs six Uris
    // to be non-null plus the ticked declaration. The GST, Udyam, shop, registration, P&L and
    // balance-sheet slots stay optional.
    val isStepValid = when (step) {
        // The name is trimmed before its length is counted, so "  AB " counts as 2 and fails.
        // Mobile must be exactly 10 characters, while the alternate number, emails, gender,
        // marital status and education are not checked.
        1 -> getFullName(fullName).trim().length >= 3 && getMobileNumber(mobileNumber).length == 10 &&
                getFathersName(fathersName).isNotBlank() && getMothersName(mothersName).isNotBlank() &&
                getDob(dob).isNotBlank()
        // Aadhaar must be exactly 12 characters, PAN 10 and PIN code 6. The listed holders are
        // checked for blank values, while GST and Udyam numbers may stay empty. An 11-digit
        // Aadhaar keeps Next disabled.
        2 -> getAadharNumber(aadharNumber).length == 12 && getPanNumber(panNumber).length == 10 &&
                listOf(businessName, natureOfBusiness, businessVintage, annualTurnover, monthlyBusinessIncome, businessAddress)
                    .all { it.value.isNotBlank() } &&
                getBusinessPincode(businessPincode).length == 6
        // Every EMI row must have both parts non-blank. A single row with an empty second value
        // blocks the step, while no rows at all passes.
        3 -> getRequiredLoanAmount(requiredLoanAmount).isNotBlank() &&
                getCurrentAccountBankName(currentAccountBankName).isNotBlank() &&
                getCurrentAccountNumber(currentAccountNumber).isNotBlank() &&
                getExistingEmis(existingEmis).all { it.first.isNotBlank() && it.second.isNotBlank() }
        // Both references need non-blank name, relation and address and a phone of exactly 10
        // characters. A 9-digit second phone blocks the step.
        4 -> listOf(ref1Name, ref1Relation, ref1Address, ref2Name, ref2Relation, ref2Address).all { it.value.isNotBlank() } &&
                getRef1Phone(ref1Phone).length == 10 && getRef2Phone(ref2Phone).length == 10
        else -> listOf(
            getAadharFrontUri(aadharFrontUri), getAadharBackUri(aadharBackUri), getPanUri(panUri),
            getBankStatementUri(bankStatementUri), getItrUri(itrUri), getAddressProofUri(addressProofUri)
        ).all { it != null } && getAgreedToTerms(agreedToTerms)
    }

    // The error text is read here on each recomposition, so storing a new message in the holder
    // redraws the scaffold with it.
    LeadFormScaffold(
        product = product,
        formTitle = formTitle,
        onBackClick = onBackClick,
        errorMessage = getErrorMessage(errorMessage)
    ) {
        // The bar gets the 1-based step and the full title list, so it can mark how far through
        // the five steps the user is.
        StepProgressBar(currentStep = step, stepsList = stepsList)
        // Steps 1 to 4 each have a branch, and else draws the documents card, which covers step 5.
        when (step) {
            1 -> FormCard("Personal Information") {
                // Uppercasing runs on every keystroke, so the stored value is always uppercase,
                // and the length check in step 1 sees the uppercased text.
                FormField("Full Name *", getFullName(fullName), { setFullName(fullName, it.uppercase()) })
                FormDropdown("Gender", getGender(gender), genderOptions) { setGender(gender, it) }
                // Mobile input goes through digitsUpTo with a limit of 10, the same length step 1
                // requires exactly. The setter only runs from inside digitsUpTo's callback.
                FormField("Mobile Number *", getMobileNumber(mobileNumber), { digitsUpTo(10, it) { v -> setMobileNumber(mobileNumber, v) } }, numeric = true)
                FormField("Alternate Mobile Number", getAltMobileNumber(altMobileNumber), { digitsUpTo(10, it) { v -> setAltMobileNumber(altMobileNumber, v) } }, numeric = true)
                // Each keystroke lowercases and trims, so a space typed at either end is removed
                // immediately and never stored.
                FormField("Personal Email", getEmailAddress(emailAddress), { setEmailAddress(emailAddress, it.lowercase().trim()) })
                FormField("Official Email", getOfficialEmail(officialEmail), { setOfficialEmail(officialEmail, it.lowercase().trim()) })
                FormField("Father's Name *", getFathersName(fathersName), { setFathersName(fathersName, it.uppercase()) })
                FormField("Mother's Name *", getMothersName(mothersName), { setMothersName(mothersName, it.uppercase()) })
                // Stored as typed: the DD/MM/YYYY pattern in the label is not checked here, and
                // step 1 only requires the value to be non-blank.
                FormField("Date of Birth (DD/MM/YYYY) *", getDob(dob), { setDob(dob, it) })
                FormDropdown("Marital Status", getMaritalStatus(maritalStatus), maritalStatusOptions) { setMaritalStatus(maritalStatus, it) }
                FormDropdown("Education", getEducation(education), educationOptions) { setEducation(education, it) }
            }
            2 -> {
                FormCard("KYC Details") {
                    // The 12 given to digitsUpTo matches the exact length that step 2's rule
                    // requires for Aadhaar.
                    FormField("Aadhaar Number *", getAadharNumber(aadharNumber), { digitsUpTo(12, it) { v -> setAadharNumber(aadharNumber, v) } }, numeric = true)
                    // Input longer than 10 characters is ignored as a whole, so the field keeps
                    // its previous value. A pasted 11-character string changes nothing; shorter
                    // input is stored uppercased.
                    FormField("PAN Number *", getPanNumber(panNumber), { if (it.length <= 10) setPanNumber(panNumber, it.uppercase()) })
                }
                FormCard("Business Details") {
                    FormField("Business Name *", getBusinessName(businessName), { setBusinessName(businessName, it.uppercase()) })
                    FormDropdown("Business Type", getBusinessType(businessType), businessTypeOptions) { setBusinessType(businessType, it) }
                    FormField("Nature of Business *", getNatureOfBusiness(natureOfBusiness), { setNatureOfBusiness(natureOfBusiness, it.uppercase()) })
                    // Unlike the neighbouring amounts, vintage is free text with no digitsUpTo
                    // limit, and step 2 only checks that it is non-blank.
                    FormField("Business Vintage (years) *", getBusinessVintage(businessVintage), { setBusinessVintage(businessVintage, it) })
                    // Turnover gets a limit of 12 and monthly income 10; neither has a minimum
                    // beyond being non-blank in step 2.
                    FormField("Annual Turnover *", getAnnualTurnover(annualTurnover), { digitsUpTo(12, it) { v -> setAnnualTurnover(annualTurnover, v) } }, numeric = true)
                    FormField("Monthly Business Income *", getMonthlyBusinessIncome(monthlyBusinessIncome), { digitsUpTo(10, it) { v -> setMonthlyBusinessIncome(monthlyBusinessIncome, v) } }, numeric = true)
                    FormField("Business Address *", getBusinessAddress(businessAddress), { setBusinessAddress(businessAddress, it) }, minLines = 2)
                    FormField("Business PIN Code *", getBusinessPincode(businessPincode), { digitsUpTo(6, it) { v -> setBusinessPincode(businessPincode, v) } }, numeric = true)
                    FormDropdown("Office Ownership", getOfficeOwnership(officeOwnership), officeOwnershipOptions) { setOfficeOwnership(officeOwnership, it) }
                    FormField("GST Number", getGstNumber(gstNumber), { setGstNumber(gstNumber, it.uppercase()) })
                    FormField("Udyam Number", getUdyamNumber(udyamNumber), { setUdyamNumber(udyamNumber, it.uppercase()) })
                }
            }
            3 -> {
                FormCard("Loan & Banking") {
                    FormField("Required Loan Amount *", getRequiredLoanAmount(requiredLoanAmount), { digitsUpTo(10, it) { v -> setRequiredLoanAmount(requiredLoanAmount, v) } }, numeric = true)
                    FormField("Current Account Bank *", getCurrentAccountBankName(currentAccountBankName), { setCurrentAccountBankName(currentAccountBankName, it.uppercase()) })
                    // The account number goes through digitsUpTo with a limit of 18, but step 3
                    // only requires it to be non-blank, so any length up to 18 passes.
                    FormField("Current Account Number *", getCurrentAccountNumber(currentAccountNumber), { digitsUpTo(18, it) { v -> setCurrentAccountNumber(currentAccountNumber, v) } }, numeric = true)
                }
                // The EMI editor gets the current list and a callback that replaces the whole
                // list, which is how step 3's EMI rule sees row edits.
                DynamicEmiList(emis = getExistingEmis(existingEmis), onEmisChange = { setExistingEmis(existingEmis, it) })
            }
            4 -> {
                // Arguments are positional: title, then value and change callback for name, phone,
                // relation and address in that order. Only the phone callbacks go through
                // digitsUpTo, matching the exact-10 phone rule in step 4.
                ReferenceBlock(
                    "Reference 1 (Friend / Family)", getRef1Name(ref1Name), { setRef1Name(ref1Name, it) },
                    getRef1Phone(ref1Phone), { digitsUpTo(10, it) { v -> setRef1Phone(ref1Phone, v) } },
                    getRef1Relation(ref1Relation), { setRef1Relation(ref1Relation, it) },
                    getRef1Address(ref1Address), { setRef1Address(ref1Address, it) }
                )
                ReferenceBlock(
                    "Reference 2 (Friend / Family)", getRef2Name(ref2Name), { setRef2Name(ref2Name, it) },
                    getRef2Phone(ref2Phone), { digitsUpTo(10, it) { v -> setRef2Phone(ref2Phone, v) } },
                    getRef2Relation(ref2Relation), { setRef2Relation(ref2Relation, it) },
                    getRef2Address(ref2Address), { setRef2Address(ref2Address, it) }
                )
            }
            else -> FormCard("Documents") {
                // Slots get the holder itself, so whatever a slot stores there is what the step-5
                // check and submitBusinessLead read. The first three pass no type argument and so
                // use DocumentSlot's default.
                DocumentSlot("Aadhaar Front *", aadharFrontUri)
                DocumentSlot("Aadhaar Back *", aadharBackUri)
                DocumentSlot("PAN Card *", panUri)
                DocumentSlot("GST Certificate", gstCertificateUri, "*/*")
                DocumentSlot("Udyam Certificate", udyamCertificateUri, "*/*")
                DocumentSlot("Shop Establishment", shopEstablishmentUri, "*/*")
                DocumentSlot("Business Registration", businessRegistrationUri, "*/*")
                DocumentSlot("Bank Statement (Current Account) *", bankStatementUri, "*/*")
                DocumentSlot("ITR Documents *", itrUri, "*/*")
                DocumentSlot("Profit & Loss Statement", profitLossUri, "*/*")
                DocumentSlot("Balance Sheet", balanceSheetUri, "*/*")
                FormDropdown("Address Proof Type", getAddressProofType(addressProofType), addressProofTypeOptions) {
                    setAddressProofType(addressProofType, it)
                }
                // The label follows the dropdown on each recomposition; choosing Passport makes it
                // read "Upload Passport *". Changing the type keeps any file already picked.
                DocumentSlot("Upload ${getAddressProofType(addressProofType)} *", addressProofUri, "*/*")
                // The whole row toggles the declaration, so its text is a tap target too.
                Row(
                    modifier = Modifier.fillMaxWidth().toggleable(
                        value = getAgreedToTerms(agreedToTerms),
                        role = Role.Checkbox,
                        onValueChange = { setAgreedToTerms(agreedToTerms, it) }
                    ),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // A null onCheckedChange leaves the click to the row's toggleable, so one tap
                    // flips the value once and the row is the single checkbox-role element for
                    // accessibility.
                    Checkbox(
                        checked = getAgreedToTerms(agreedToTerms),
                        onCheckedChange = null,
                        colors = CheckboxDefaults.colors(checkedColor = Color(0xFF1976D2))
                    )
                    // The text takes formTitle, so the declaration names whichever form title the
                    // product selected.
                    Text(
                        text = "I hereby declare that all the information provided by me is true and correct. " +
                                "I authorize Acme Credit and its lending partners to verify my KYC, income, " +
                                "business documents, banking records, and credit history for processing " +
                                "my $formTitle application.",
                        fontSize = 12.sp,
                        color = Color.Gray,
                        lineHeight = 16.sp
                    )
                }
            }
        }

        // With five titles, steps 1 to 4 show the navigation buttons and only step 5 shows the
        // submit buttons.
        if (step < stepsList.size) {
            // StepButtons receives the current step, the setter as a callback and the validity
            // flag, which it uses to gate moving on.
            StepButtons(step, { setCurrentStep(currentStep, it) }, isStepValid)
        } else {
            // The back target is fixed at 4, the step before the last; adding or removing a step
            // means changing this number together with stepsList.
            SubmitStepButtons(
                onBack = { setCurrentStep(currentStep, 4) },
                onSubmit = {
                    scope.launch {
                        // Holders are passed rather than values, so the call reads current entries
                        // and can update the submit, error and progress holders while the
                        // coroutine runs. The arguments are positional and many share the type
                        // MutableState<String>, so two swapped holders would still compile and
                        // send the wrong fields.
                        submitBusinessLead(
                            context, currentUserId, product, userReferralCode, isDirectSubmit, onSubmitSuccess,
                            isSubmitting, errorMessage, uploadProgressText,
                            aadharFrontUri, aadharBackUri, panUri, gstCertificateUri, udyamCertificateUri,
                            shopEstablishmentUri, businessRegistrationUri, bankStatementUri, itrUri,
                            profitLossUri, balanceSheetUri, addressProofUri,
                            mobileNumber, gender, altMobileNumber, emailAddress, officialEmail,
                            fathersName, mothersName, dob, maritalStatus, education,
                            businessName, businessType, natureOfBusiness, businessVintage, annualTurnover,
                            monthlyBusinessIncome, requiredLoanAmount, businessAddress, businessPincode,
                            officeOwnership, gstNumber, udyamNumber, currentAccountBankName, currentAccountNumber,
                            existingEmis,
                            ref1Name, ref1Phone, ref1Relation, ref1Address,
                            ref2Name, ref2Phone, ref2Relation, ref2Address,
                            panNumber, fullName
                        )
                    }
                },
                canSubmit = isStepValid,
                isDirectSubmit = isDirectSubmit,
                isSubmitting = isSubmitting,
                uploadProgressText = getUploadProgressText(uploadProgressText)
            )
        }
    }
}

/**
 * The first entry matches the businessType default, so the dropdown starts on a listed value.
 */
internal val businessTypeOptions = listOf("Proprietorship", "Partnership", "Private Limited", "LLP")
/**
 * The office ownership dropdown offers only these two choices; the state starts on the first.
 */
private val officeOwnershipOptions = listOf("Owned", "Rented")
/**
 * These entries set both the address-proof dropdown and, through the chosen type, the upload
 * slot's label.
 */
private val addressProofTypeOptions = listOf("Aadhaar Card", "Voter ID", "Passport", "Utility Bill")
