package com.lorlabex.bankData

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavController
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

@Composable
fun DetailedHomeLoanFormScreen(
    navController: NavController,
    phone: String
) {
    val context = LocalContext.current

    // ---- Step control ----
    var currentStep by remember { mutableIntStateOf(0) }
    // Stays null until a saved draft is restored. A non-null id disables the OCR prefill.
    var formId by remember { mutableStateOf<String?>(null) }

    // ---- FORM FIELDS ----
    // Step 1
    var fullName by remember { mutableStateOf("") }
    var fathersName by remember { mutableStateOf("") }
    var mothersName by remember { mutableStateOf("") }
    var dob by remember { mutableStateOf("") }
    var gender by remember { mutableStateOf("") }
    var maritalStatus by remember { mutableStateOf("") }
    var spouseName by remember { mutableStateOf("") }
    var spouseDob by remember { mutableStateOf("") }

    var education by remember { mutableStateOf("") }
    var aadharNumber by remember { mutableStateOf("") }
    var panNumber by remember { mutableStateOf("") }
    var permanentAddress by remember { mutableStateOf("") }
    var currentAddress by remember { mutableStateOf("") }
    var pincode by remember { mutableStateOf("") }
    var residenceType by remember { mutableStateOf("") }

    // Step 2 — Employment Details
    var employmentType by remember { mutableStateOf("Salaried") }
    var companyName by remember { mutableStateOf("") }
    var employeeId by remember { mutableStateOf("") }
    var designation by remember { mutableStateOf("") }
    var officialEmail by remember { mutableStateOf("") }
    var netSalary by remember { mutableStateOf("") }
    var salaryCreditBank by remember { mutableStateOf("") }

    // Work experience
    var currentCompanyExp by remember { mutableStateOf("") }
    var totalExp by remember { mutableStateOf("") }
    var companyAddress by remember { mutableStateOf("") }

    // Self-Employed (Business)
    var businessName by remember { mutableStateOf("") }
    var businessType by remember { mutableStateOf("") }
    var natureOfBusiness by remember { mutableStateOf("") }
    var businessVintage by remember { mutableStateOf("") }
    var annualTurnover by remember { mutableStateOf("") }
    var monthlyBusinessIncome by remember { mutableStateOf("") }
    var businessAddress by remember { mutableStateOf("") }
    var businessPincode by remember { mutableStateOf("") }
    var gstNumber by remember { mutableStateOf("") }
    var udyamNumber by remember { mutableStateOf("") }

    // Step 3 — Loan Details
    var loanPurpose by remember { mutableStateOf("Home Purchase") }
    var propertyValue by remember { mutableStateOf("") }
    var loanAmount by remember { mutableStateOf("") }
    var tenure by remember { mutableStateOf("") }

    // Contact Info
    var mobileNumber by remember { mutableStateOf("") }
    var altMobileNumber by remember { mutableStateOf("") }
    var emailAddress by remember { mutableStateOf("") }

    // Resume saved form
    LaunchedEffect(phone) {
        // With an empty phone there is no draft lookup, and the form starts blank at step 0.
        if (phone.isNotEmpty()) {
            // The snapshot yields the draft id, the field values and the step to reopen at.
            // Setting formId here is what stops the OCR prefill below.
            com.lorlabex.ui.FormDraftRepository.getHomeLoanSnapshot(phone)?.let { (id, snap, step) ->
                formId = id
                currentStep = step

                fullName = snap.fullName
                fathersName = snap.fathersName
                mothersName = snap.mothersName
                dob = snap.dob
                gender = snap.gender
                maritalStatus = snap.maritalStatus
                spouseName = snap.spouseName
                spouseDob = snap.spouseDOB
                education = snap.education
                aadharNumber = snap.aadharNumber
                panNumber = snap.panNumber
                permanentAddress = snap.permanentAddress
                currentAddress = snap.currentAddress
                pincode = snap.pincode
                residenceType = snap.residenceType

                employmentType = snap.employmentType
                companyName = snap.companyName
                employeeId = snap.employeeId
                designation = snap.designation
                officialEmail = snap.officialEmail
                netSalary = snap.netSalary
                salaryCreditBank = snap.salaryCreditBank

                currentCompanyExp = snap.currentCompanyExp
                totalExp = snap.totalExp
                companyAddress = snap.companyAddress

                businessName = snap.businessName
                businessType = snap.businessType
                natureOfBusiness = snap.natureOfBusiness
                businessVintage = snap.businessVintage
                annualTurnover = snap.annualTurnover
                monthlyBusinessIncome = snap.monthlyBusinessIncome
                businessAddress = snap.businessAddress
                businessPincode = snap.businessPincode
                gstNumber = snap.gstNumber
                udyamNumber = snap.udyamNumber

                loanPurpose = snap.loanPurpose
                propertyValue = snap.propertyValue
                loanAmount = snap.loanAmount
                tenure = snap.tenure

                mobileNumber = snap.primaryMobile
                altMobileNumber = snap.altMobileNumber
                emailAddress = snap.emailAddress
            }
        }
    }

    // Auto-populate from OCR
    val authState by AuthViewModel.getInstance().getAuthState().collectAsState()
    // Re-runs whenever the auth state changes, so OCR data that arrives after login can still fill
    // the form.
    LaunchedEffect(authState) {
        val data = com.lorlabex.authmodule.OCRDataStore.getFinalDetails()
        // Prefill runs only when no saved draft was restored, so OCR values never overwrite a
        // resumed draft. Each field is filled only while still empty, so re-running on a later
        // auth state keeps the user's edits.
        if (data != null && formId == null) {
            if (fullName.isEmpty() && data.name.isNotEmpty())
                fullName = data.name
            if (maritalStatus.isEmpty() && data.maritalStatus.isNotEmpty())
                maritalStatus = data.maritalStatus
            if (spouseName.isEmpty() && data.spouseName.isNotEmpty())
                spouseName = data.spouseName
            if (dob.isEmpty() && data.dob.isNotEmpty())
                dob = data.dob
            if (gender.isEmpty() && data.gender.isNotEmpty())
                gender = data.gender
            if (aadharNumber.isEmpty() && data.aadharNumber.isNotEmpty())
                aadharNumber = data.aadharNumber
            if (panNumber.isEmpty() && data.panNumber.isNotEmpty())
                panNumber = data.panNumber

            if (fathersName.isEmpty() && data.fathersName.isNotEmpty())
                fathersName = data.fathersName

            // Prefers data.address and falls back to data.permanentAddress. The chosen value seeds
            // both the permanent and the current address.
            val addr = data.address.takeIf { it.isNotEmpty() } ?: data.permanentAddress
            if (permanentAddress.isEmpty() && addr.isNotEmpty())
                permanentAddress = addr
            if (currentAddress.isEmpty() && addr.isNotEmpty())
                currentAddress = addr
            if (pincode.isEmpty() && data.pinCode.isNotEmpty())
                pincode = data.pinCode
        }

        // Runs whether or not OCR data exists or a draft was resumed. It only fills the mobile
        // number while that field is empty.
        if (mobileNumber.isEmpty()) {
            // This local phone shadows the composable's phone parameter.
            val phone = com.lorlabex.network.UserDataManager.getUserData()?.phoneNumber
            if (!phone.isNullOrEmpty()) {
                // Keeps the last 10 characters, so "+919876543210" becomes "9876543210". Shorter
                // values are kept as they are.
                mobileNumber = if (phone.length > 10) phone.takeLast(10) else phone
            }
        }
    }

    var showSuccessDialog by remember { mutableStateOf(false) }
    var applicationId by remember { mutableStateOf("") }
    var errorMessage by remember { mutableStateOf("") }

    val activity = AuthViewModel.getInstance().activity
    val apiService = ApiService()

    // Adds months to a dd/MM/yyyy or yyyy-MM-dd date; unparseable input yields today's date
    fun addMonths(dateString: String, monthsToAdd: Int): String {
    val formats = listOf(
        SimpleDateFormat("dd/MM/yyyy", Locale.US),
        SimpleDateFormat("yyyy-MM-dd", Locale.US)
    )
    
    var startDate: Date? = null
    for (format in formats) {
        try {
            // Strict parsing rejects dates such as "31/02/2024" instead of rolling them over into
            // March.
            format.isLenient = false
            // dd/MM/yyyy is tried first. On a parse failure, the next format is tried.
            startDate = format.parse(dateString)
            break
        } catch (e: Exception) {
            continue
        }
    }
    
    // Empty or unparseable input gives today's date in dd/MM/yyyy, not an error.
    if (startDate == null) return SimpleDateFormat("dd/MM/yyyy", Locale.US).format(Date())
    
    val calendar = Calendar.getInstance()
    calendar.time = startDate
    // Calendar clamps to the end of the month: 31/01/2024 plus 1 month gives 29/02/2024.
    calendar.add(Calendar.MONTH, monthsToAdd)
    
    // Output is always dd/MM/yyyy, even when the input was yyyy-MM-dd.
    return SimpleDateFormat("dd/MM/yyyy", Locale.US).format(calendar.time)
}

}
