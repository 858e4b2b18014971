/*
 * Runs a five-step personal-loan form on one screen, holding every field as its own remembered
 * state and composing only the current step's card. currentStep moves from 1 to 5. A single
 * isStepValid, recomputed each recomposition for the step on screen, enables Next or Submit, so
 * earlier steps are not checked again later. Steps 1 to 4 use StepButtons, and step 5 swaps in
 * SubmitStepButtons. Its submit launches submitDetailedPersonalLoan with the state holders
 * themselves, letting it report progress, errors and the submitting flag back here.
 */
package com.lorlabex.bankData

import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext

import com.lorlabex.auth.SessionManager
import com.lorlabex.category.FirebaseProduct

import kotlinx.coroutines.launch

/**
 * The personal-loan lead form, a five-step wizard: personal info, KYC and address, employment and
 * loan, two references, documents. Each step's Next stays disabled until its required fields are
 * filled; the last step's submit needs Aadhaar front and back, PAN, the first salary slip and an
 * address proof. submitDetailedPersonalLoan uploads the documents and sends the lead.
 */
@Composable
fun DetailedPersonalLoanFormScreen(
    product: FirebaseProduct,
    onBackClick: () -> Unit,
    onSubmitSuccess: () -> Unit,
    userReferralCode: String = ""
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Read once, on entry into composition, as in the generic form.
    val currentUserId = remember { SessionManager(context).getUserId() }
    val isDirectSubmit = remember(product.category, product.redirectUrl) { isDirectSubmit(product) }
    // Its size of five marks the last step: a currentStep below it gets Next, and one equal to it
    // gets Submit.
    val stepsList = listOf("Personal Info", "KYC & Address", "Employment & Loan", "References", "Documents")
    // remember, not rememberSaveable, so the step and every field below reset if the activity is
    // recreated.
    val currentStep = remember { mutableIntStateOf(1) }

    // Step 1: Personal Info
    val fullName = remember { mutableStateOf("") }
    // The dropdown fields start on a value (Male, Single, Graduate, Owned), so no step's check
    // needs to look at them.
    val gender = remember { mutableStateOf("Male") }
    val mobileNumber = remember { mutableStateOf("") }
    val altMobileNumber = remember { mutableStateOf("") }
    val emailAddress = remember { mutableStateOf("") }
    val officialEmail = remember { mutableStateOf("") }
    val fathersName = remember { mutableStateOf("") }
    val mothersName = remember { mutableStateOf("") }
    val dob = remember { mutableStateOf("") }
    val maritalStatus = remember { mutableStateOf("Single") }
    // Keeps its text when marital status is switched away from Married. Only the fields and the
    // step-1 condition stop looking at it.
    val spouseName = remember { mutableStateOf("") }
    val spouseDob = remember { mutableStateOf("") }
    val education = remember { mutableStateOf("Graduate") }
    // Step 2: KYC & Address
    val panNumber = remember { mutableStateOf("") }
    val currentAddress = remember { mutableStateOf("") }
    val permanentAddress = remember { mutableStateOf("") }
    val pincode = remember { mutableStateOf("") }
    val residenceType = remember { mutableStateOf("Owned") }
    // Step 3: Employment & Loan
    val companyName = remember { mutableStateOf("") }
    val employeeId = remember { mutableStateOf("") }
    val monthlySalary = remember { mutableStateOf("") }
    val totalExperience = remember { mutableStateOf("") }
    val companyAddress = remember { mutableStateOf("") }
    val loanAmount = remember { mutableStateOf("") }
    // Edited through DynamicEmiList. An empty list passes step 3, since all() on an empty list is
    // true. Any entry present needs both parts of its pair non-blank.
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
    // Step 5: Documents
    val aadharFrontUri = remember { mutableStateOf<Uri?>(null) }
    val aadharBackUri = remember { mutableStateOf<Uri?>(null) }
    val panUri = remember { mutableStateOf<Uri?>(null) }
    val employeeIdUri = remember { mutableStateOf<Uri?>(null) }
    val salarySlip1Uri = remember { mutableStateOf<Uri?>(null) }
    val salarySlip2Uri = remember { mutableStateOf<Uri?>(null) }
    val salarySlip3Uri = remember { mutableStateOf<Uri?>(null) }
    val addressProofUri = remember { mutableStateOf<Uri?>(null) }
    // Submit feedback
    val isSubmitting = remember { mutableStateOf(false) }
    val errorMessage = remember { mutableStateOf<String?>(null) }
    // Passed to submitDetailedPersonalLoan as a holder. SubmitStepButtons shows its text, or ""
    // while it is null.
    val uploadProgressText = remember { mutableStateOf<String?>(null) }

    // Only the step on screen is checked, and the else branch is step 5. In step 1 the spouse name
    // counts only when Married, so Single with a blank spouse passes. Emails and the alternate
    // mobile are not checked, and any non-blank date of birth passes regardless of format.
    val isStepValid = when (currentStep.intValue) {
        1 -> fullName.value.trim().length >= 3 && mobileNumber.value.length == 10 &&
                fathersName.value.isNotBlank() && mothersName.value.isNotBlank() && dob.value.isNotBlank() &&
                (maritalStatus.value != "Married" || spouseName.value.isNotBlank())
        2 -> panNumber.value.length == 10 && currentAddress.value.isNotBlank() &&
                permanentAddress.value.isNotBlank() && pincode.value.length == 6
        3 -> companyName.value.isNotBlank() && monthlySalary.value.isNotBlank() &&
                totalExperience.value.isNotBlank() && loanAmount.value.isNotBlank() &&
                existingEmis.value.all { it.first.isNotBlank() && it.second.isNotBlank() }
        // Reference phones must be exactly 10 characters, and their setters go through
        // digitsUpTo(10, …).
        4 -> listOf(ref1Name, ref1Relation, ref1Address, ref2Name, ref2Relation, ref2Address).all { it.value.isNotBlank() } &&
                ref1Phone.value.length == 10 && ref2Phone.value.length == 10
        else -> listOf(aadharFrontUri, aadharBackUri, panUri, salarySlip1Uri, addressProofUri).all { it.value != null }
    }

    LeadFormScaffold(
        product = product,
        formTitle = if (isDirectSubmit) "Add Lead" else "Personal Loan Application",
        onBackClick = onBackClick,
        errorMessage = errorMessage.value
    ) {
        StepProgressBar(currentStep = currentStep.intValue, stepsList = stepsList)
        // Only the current step's card is composed. The other steps' values persist in the
        // remembered states above, so going back shows them filled in.
        when (currentStep.intValue) {
            1 -> FormCard("Personal Information") {
                // Names are upper-cased as typed and emails lower-cased and trimmed, as in the
                // generic form.
                FormField("Full Name *", fullName.value, { fullName.value = it.uppercase() })
                FormDropdown("Gender", gender.value, genderOptions) { gender.value = it }
                FormField("Mobile Number *", mobileNumber.value, { digitsUpTo(10, it) { v -> mobileNumber.value = v } }, numeric = true)
                FormField("Alternate Mobile Number", altMobileNumber.value, { digitsUpTo(10, it) { v -> altMobileNumber.value = v } }, numeric = true)
                FormField("Personal Email", emailAddress.value, { emailAddress.value = it.lowercase().trim() })
                FormField("Official Email", officialEmail.value, { officialEmail.value = it.lowercase().trim() })
                FormField("Father's Name *", fathersName.value, { fathersName.value = it.uppercase() })
                FormField("Mother's Name *", mothersName.value, { mothersName.value = it.uppercase() })
                FormField("Date of Birth (DD/MM/YYYY) *", dob.value, { dob.value = it })
                FormDropdown("Marital Status", maritalStatus.value, maritalStatusOptions) { maritalStatus.value = it }
                if (maritalStatus.value == "Married") {
                    FormField("Spouse Name *", spouseName.value, { spouseName.value = it.uppercase() })
                    FormField("Spouse Date of Birth", spouseDob.value, { spouseDob.value = it })
                }
                FormDropdown("Education", education.value, educationOptions) { education.value = it }
            }
            2 -> FormCard("KYC & Address") {
                // An edit that would exceed 10 characters is dropped whole, not cut.
                FormField("PAN Number *", panNumber.value, { if (it.length <= 10) panNumber.value = it.uppercase() })
                FormField("Current Address *", currentAddress.value, { currentAddress.value = it }, minLines = 2)
                FormField("Permanent Address *", permanentAddress.value, { permanentAddress.value = it }, minLines = 2)
                FormField("PIN Code *", pincode.value, { digitsUpTo(6, it) { v -> pincode.value = v } }, numeric = true)
                FormDropdown("Residence Type", residenceType.value, residenceTypeOptions) { residenceType.value = it }
            }
            3 -> {
                FormCard("Employment Details") {
                    FormField("Company Name *", companyName.value, { companyName.value = it.uppercase() })
                    FormField("Employee ID", employeeId.value, { employeeId.value = it.uppercase() })
                    // Salary goes through digitsUpTo with 9 and the loan amount with 10. Step 3
                    // only checks that they are non-blank, so "0" passes.
                    FormField("Monthly Salary *", monthlySalary.value, { digitsUpTo(9, it) { v -> monthlySalary.value = v } }, numeric = true)
                    // Experience is free text, with no numeric keyboard and no limit.
                    FormField("Total Experience (years) *", totalExperience.value, { totalExperience.value = it })
                    FormField("Company Address", companyAddress.value, { companyAddress.value = it }, minLines = 2)
                }
                FormCard("Loan Details") {
                    FormField("Required Loan Amount *", loanAmount.value, { digitsUpTo(10, it) { v -> loanAmount.value = v } }, numeric = true)
                }
                // The list is replaced whole on each change, so the state receives a new list and
                // recomposes.
                DynamicEmiList(emis = existingEmis.value, onEmisChange = { existingEmis.value = it })
            }
            4 -> {
                // Both references use ReferenceBlock, which gets each value with its own setter.
                ReferenceBlock(
                    "Reference 1 (Friend / Family)", ref1Name.value, { ref1Name.value = it },
                    ref1Phone.value, { digitsUpTo(10, it) { v -> ref1Phone.value = v } },
                    ref1Relation.value, { ref1Relation.value = it }, ref1Address.value, { ref1Address.value = it }
                )
                ReferenceBlock(
                    "Reference 2 (Friend / Family)", ref2Name.value, { ref2Name.value = it },
                    ref2Phone.value, { digitsUpTo(10, it) { v -> ref2Phone.value = v } },
                    ref2Relation.value, { ref2Relation.value = it }, ref2Address.value, { ref2Address.value = it }
                )
            }
            else -> FormCard("Documents") {
                DocumentSlot("Aadhaar Front *", aadharFrontUri)
                DocumentSlot("Aadhaar Back *", aadharBackUri)
                DocumentSlot("PAN Card *", panUri)
                DocumentSlot("Employee ID Card", employeeIdUri)
                DocumentSlot("Salary Slip 1 *", salarySlip1Uri, "*/*")
                DocumentSlot("Salary Slip 2", salarySlip2Uri, "*/*")
                DocumentSlot("Salary Slip 3", salarySlip3Uri, "*/*")
                DocumentSlot("Address Proof *", addressProofUri, "*/*")
            }
        }

        // Steps 1 to 4 get StepButtons with a setter for currentStep and the current step's
        // validity.
        if (currentStep.intValue < stepsList.size) {
            StepButtons(currentStep.intValue, { currentStep.intValue = it }, isStepValid)
        } else {
            // Back from the submit step is fixed to step 4, the references.
            SubmitStepButtons(
                onBack = { currentStep.intValue = 4 },
                onSubmit = {
                    scope.launch {
                        // Every state holder is passed by position, so this order must match
                        // submitDetailedPersonalLoan's parameter list exactly. Swapping two String
                        // states would still compile. Note that panNumber and fullName come last,
                        // out of form order.
                        submitDetailedPersonalLoan(
                            context, currentUserId, product, userReferralCode, isDirectSubmit, onSubmitSuccess,
                            isSubmitting, errorMessage, uploadProgressText,
                            aadharFrontUri, aadharBackUri, panUri, employeeIdUri,
                            salarySlip1Uri, salarySlip2Uri, salarySlip3Uri, addressProofUri,
                            mobileNumber, gender, altMobileNumber, emailAddress, officialEmail,
                            fathersName, mothersName, dob, maritalStatus, spouseName, spouseDob, education,
                            currentAddress, permanentAddress, pincode, residenceType,
                            companyName, employeeId, monthlySalary, totalExperience, companyAddress,
                            loanAmount, existingEmis,
                            ref1Name, ref1Phone, ref1Relation, ref1Address,
                            ref2Name, ref2Phone, ref2Relation, ref2Address,
                            panNumber, fullName
                        )
                    }
                },
                canSubmit = isStepValid,
                isDirectSubmit = isDirectSubmit,
                isSubmitting = isSubmitting,
                uploadProgressText = uploadProgressText.value.orEmpty()
            )
        }
    }
}
