/*
 * Runs a five-step Compose wizard that gathers a loan applicant's personal, KYC, employment, loan,
 * reference and document details, then posts them all as one multipart request. Every field lives
 * in remembered state inside DetailedHomeLoanFormScreen, which does four things: it prefills name,
 * phone and email from the server once; it enables each step's Next button from a validity flag
 * recomputed on every recomposition; it hands values and change handlers down to the section
 * composables; and it decides how to submit. On submit, each picked document is copied into a
 * shared cache folder by copyUriToCacheFile, wrapped as a multipart part and sent with the text
 * fields, and the folder is deleted when the attempt ends. Two submit branches build the same
 * request; they differ in when the registry-title and property-tax copies are made and in the
 * error text shown.
 */
package com.lorlabex.bankData

import android.net.Uri
import android.util.Log
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.lorlabex.auth.SessionManager
import com.lorlabex.category.FirebaseProduct
import com.lorlabex.category.ProductImageView
import com.lorlabex.network.ApiClient
import com.lorlabex.network.GetUserRequest

import java.io.File
import java.io.FileNotFoundException
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Hosts the whole application wizard. The caller supplies the product shown in the top bar and
 * sent with the lead, a back action, and onSubmitSuccess. onSubmitSuccess runs only after the
 * server answers with a success status, and the screen does not reset isSubmitting on that path,
 * so what follows is up to the caller. userReferralCode is sent as the affNumber text part in both
 * submit branches.
 */
@Composable
fun DetailedHomeLoanFormScreen(
    product: FirebaseProduct,
    onBackClick: () -> Unit,
    onSubmitSuccess: () -> Unit,
    userReferralCode: String = "CK2026001"
) {
    // The composition's Context serves three jobs here: building SessionManager, opening picked
    // documents through its content resolver, and locating the upload cache folder.
    val context = LocalContext.current
    // Submit work runs in this scope, which is tied to the screen's composition. If the screen
    // leaves composition the coroutine is cancelled, and the finally blocks still delete the
    // upload folder.
    val scope = rememberCoroutineScope()
    val scrollState = rememberScrollState()
    // Remembered so one SessionManager serves the screen across recompositions, while the user id
    // below is read again on every recomposition.
    val sessionManager = remember { SessionManager(context) }
    // The code treats -1 as having no user: the profile prefill is skipped, yet submit still sends
    // "-1" as the userId text part.
    val currentUserId = sessionManager.getUserId()

    // Trimmed, lower-cased category used only for isLap. A null category becomes "" and matches
    // nothing. Example: "Loan Against Property" becomes "loan against property", which contains
    // "property", so isLap is true.
    val categoryKey = (product.category ?: "").trim().lowercase()
    val isLap = categoryKey.contains("property") || categoryKey.contains("lap")
    // Determine if we should bypass bank redirection and submit directly
    val isDirectSubmit = remember(product.category, product.redirectUrl) {
        val cat = (product.category ?: "").lowercase(Locale.ROOT).trim()
        val hasValidRedirectUrl = product.hasValidRedirectUrl
        // The checks run in order, so the first match decides. Example: "Home Loan" hits the first
        // test and gives true whatever its redirect URL; "Personal Loan" with a valid redirect URL
        // gives false; "Credit Card" gives false.
        if (cat.contains("home") || cat.contains("lap") || cat.contains("property")) {
            true
        } else if (cat.contains("personal") || cat.contains("business")) {
            // Personal and business products submit directly only when they have no usable
            // redirect URL.
            !hasValidRedirectUrl
        } else {
            false
        }
    }
    // A direct submit always titles the form "Add Lead"; the LAP and home-loan titles apply only
    // when isDirectSubmit is false.
    val formTitle = if (isDirectSubmit) "Add Lead" else if (isLap) "Loan Against Property (LAP)" else "Home Loan Application"

    // Wizard Form Navigation State
    var currentStep by remember { mutableIntStateOf(1) }
    // Five labels, one per branch of the step switch below (currentStep 1 to 5), passed to
    // StepProgressBar together with the current step.
    val stepsList = listOf("Personal Info", "KYC & Address", "Employment & Loan", "References", "Documents")

    // Step 1: Personal Info
    var fullName by remember { mutableStateOf("") }
    // The dropdown-backed fields (gender, marital status, education, residence type, employment
    // type, business type, loan purpose) start with a selected value, so they are never blank and
    // no step checks them.
    var gender by remember { mutableStateOf("Male") }
    // The typing handler allows digits only and at most ten characters. The profile prefill writes
    // whatever the server returns after stripping "+91", though, which can leave a value that step
    // 1 rejects until it is edited.
    var mobileNumber by remember { mutableStateOf("") }
    var altMobileNumber by remember { mutableStateOf("") }
    var emailAddress by remember { mutableStateOf("") }
    var officialEmail by remember { mutableStateOf("") }
    var fathersName by remember { mutableStateOf("") }
    var mothersName by remember { mutableStateOf("") }
    // Free text: step 1 only checks that it is not blank, so no date format is enforced despite
    // the field's label.
    var dob by remember { mutableStateOf("") }
    var maritalStatus by remember { mutableStateOf("Single") }
    // Kept even if marital status later changes away from "Married"; both submit branches then
    // send "" for the spouse fields instead.
    var spouseName by remember { mutableStateOf("") }
    var spouseDob by remember { mutableStateOf("") }
    var education by remember { mutableStateOf("Graduate") }

    // Step 2: KYC & Address
    var aadharNumber by remember { mutableStateOf("") }
    // Upper-cased on every change and required to be exactly 10 characters by step 2; the same
    // value is also sent as panNumberBiz.
    var panNumber by remember { mutableStateOf("") }
    var permanentAddress by remember { mutableStateOf("") }
    var currentAddress by remember { mutableStateOf("") }
    var pincode by remember { mutableStateOf("") }
    var residenceType by remember { mutableStateOf("Owned") }

    // Step 3: Employment & Loan
    var employmentType by remember { mutableStateOf("Salaried") }
    // Salaried
    var companyName by remember { mutableStateOf("") }
    var employeeId by remember { mutableStateOf("") }
    var designation by remember { mutableStateOf("") }
    // Typed input is limited to digits with no length cap. An empty string passes the digit filter
    // because all() on "" is true, so the field can be cleared.
    var netSalary by remember { mutableStateOf("") }
    var salaryCreditBank by remember { mutableStateOf("") }
    // No input filter, so values like "2.5" are accepted; step 3 only checks that the field is not
    // blank.
    var currentCompanyExp by remember { mutableStateOf("") }
    var totalExp by remember { mutableStateOf("") }
    var companyAddress by remember { mutableStateOf("") }
    // Business
    var businessName by remember { mutableStateOf("") }
    var businessType by remember { mutableStateOf("Proprietorship") }
    var natureOfBusiness by remember { mutableStateOf("") }
    var businessVintage by remember { mutableStateOf("") }
    var annualTurnover by remember { mutableStateOf("") }
    var monthlyBusinessIncome by remember { mutableStateOf("") }
    var businessAddress by remember { mutableStateOf("") }
    var businessPincode by remember { mutableStateOf("") }
    // Optional: step 3 does not check it. It is upper-cased on change and sent as typed, possibly
    // "".
    var gstNumber by remember { mutableStateOf("") }
    var udyamNumber by remember { mutableStateOf("") }
    // Loan / Property
    var loanPurpose by remember { mutableStateOf("Purchase New House") }
    // Digits only, with no cap. It is sent as the typed text, so no amount is parsed here or
    // compared with the loan amount.
    var propertyValue by remember { mutableStateOf("") }
    var requiredLoanAmount by remember { mutableStateOf("") }
    var propertyAddress by remember { mutableStateOf("") }
    var propertyPinCode by remember { mutableStateOf("") }
    // Each pair is one existing EMI, edited through DynamicEmiList, which receives the whole list
    // and hands back a replacement list. Step 3 requires both halves of every pair to be
    // non-blank, and an empty list passes. On submit each pair becomes "first:second", joined by
    // "||". For example, ("Car","5000") and ("Card","1200") give "Car:5000||Card:1200", and an
    // empty list gives "".
    var existingEmis by remember { mutableStateOf(listOf<Pair<String, String>>()) }

    // Step 4: References
    var ref1Name by remember { mutableStateOf("") }
    // Stored exactly as ReferenceBlock reports it. This screen applies no digit filter, and step 4
    // only requires a length of exactly 10.
    var ref1Phone by remember { mutableStateOf("") }
    var ref1Relation by remember { mutableStateOf("") }
    var ref1Address by remember { mutableStateOf("") }
    var ref2Name by remember { mutableStateOf("") }
    var ref2Phone by remember { mutableStateOf("") }
    var ref2Relation by remember { mutableStateOf("") }
    var ref2Address by remember { mutableStateOf("") }

    // Step 5: Documents
    var aadharFrontUri by remember { mutableStateOf<Uri?>(null) }
    // Each document URI starts null and is set by its launcher's callback. GetContent yields null
    // when the picker is cancelled, so cancelling a re-pick clears an earlier choice and can make
    // step 5 invalid again.
    var aadharBackUri by remember { mutableStateOf<Uri?>(null) }
    var panUri by remember { mutableStateOf<Uri?>(null) }
    var addressProofUri by remember { mutableStateOf<Uri?>(null) }
    var addressProofType by remember { mutableStateOf("Utility Bill") }
    var employeeIdUri by remember { mutableStateOf<Uri?>(null) }
    var salarySlip1Uri by remember { mutableStateOf<Uri?>(null) }
    var salarySlip2Uri by remember { mutableStateOf<Uri?>(null) }
    var salarySlip3Uri by remember { mutableStateOf<Uri?>(null) }
    var salariedBankStatementUri by remember { mutableStateOf<Uri?>(null) }
    var businessBankStatementUri by remember { mutableStateOf<Uri?>(null) }
    var itrUri by remember { mutableStateOf<Uri?>(null) }
    var gstCertUri by remember { mutableStateOf<Uri?>(null) }
    var udyamCertUri by remember { mutableStateOf<Uri?>(null) }
    var businessRegUri by remember { mutableStateOf<Uri?>(null) }
    var saleAgreementUri by remember { mutableStateOf<Uri?>(null) }
    var propertyPapersUri by remember { mutableStateOf<Uri?>(null) }
    var registryTitleUri by remember { mutableStateOf<Uri?>(null) }
    var propertyTaxUri by remember { mutableStateOf<Uri?>(null) }

    // Step 5: Terms
    var agreedToTerms by remember { mutableStateOf(false) }

    // Submit feedback state
    var isSubmitting by remember { mutableStateOf(false) }
    // Text shown in the progress card while isSubmitting is true; each submit branch overwrites it
    // as it moves from caching to uploading.
    var uploadProgressText by remember { mutableStateOf("") }
    // null hides the error card; each submit clears it at the start and sets it on failure.
    var errorMessage by remember { mutableStateOf<String?>(null) }

    // Document picker launchers
    val aadharFrontLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri -> aadharFrontUri = uri }
    // Each callback only stores the URI; nothing is read from the document until submit copies it.
    // Each launcher must write its own state, because step 5's check and the copies read these
    // states by name.
    val aadharBackLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri -> aadharBackUri = uri }
    val panLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri -> panUri = uri }
    val addressProofLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri -> addressProofUri = uri }
    val employeeIdLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri -> employeeIdUri = uri }
    val salarySlip1Launcher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri -> salarySlip1Uri = uri }
    val salarySlip2Launcher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri -> salarySlip2Uri = uri }
    val salarySlip3Launcher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri -> salarySlip3Uri = uri }
    val salariedBankStatementLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri -> salariedBankStatementUri = uri }
    val businessBankStatementLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri -> businessBankStatementUri = uri }
    val itrLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri -> itrUri = uri }
    val gstCertLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri -> gstCertUri = uri }
    val udyamCertLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri -> udyamCertUri = uri }
    val businessRegLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri -> businessRegUri = uri }
    val saleAgreementLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri -> saleAgreementUri = uri }
    val propertyPapersLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri -> propertyPapersUri = uri }
    val registryTitleLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri -> registryTitleUri = uri }
    val propertyTaxLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri -> propertyTaxUri = uri }

    // Fetch user profile details from server on load
    LaunchedEffect(Unit) {
        // Skips the profile request when there is no user id.
        if (currentUserId != -1) {
            try {
                // Runs once when the screen enters composition, since the effect's key never
                // changes. If the request finishes after the user has typed, it replaces name,
                // mobile and email with the server's values.
                val response = ApiClient.apiService.getUser(GetUserRequest(currentUserId))
                if (response.isSuccessful) {
                    // A successful response without a body or user leaves the fields as they were;
                    // a failed status is ignored without showing any message.
                    val user = response.body()?.user
                    if (user != null) {
                        // A null server value writes "", clearing anything typed. The name is not
                        // upper-cased here, unlike typed input.
                        fullName = user.fullName ?: ""
                        // Example: "+91 9876543210" loses the prefix to become " 9876543210", and
                        // the trim gives "9876543210". A number stored without "+91" is kept as it
                        // is.
                        mobileNumber = user.phone?.removePrefix("+91")?.trim() ?: ""
                        emailAddress = user.email ?: ""
                    }
                }
            } catch (e: Exception) {
                // Any failure, including a network error, is only logged; the form stays usable
                // with its fields as they were.
                Log.e("HomeLoanForm", "Error loading user profile details", e)
            }
        }
    }

    // Step Validations
    val isStep1Valid = fullName.trim().length >= 3 &&
            mobileNumber.length == 10 &&
            fathersName.isNotBlank() &&
            mothersName.isNotBlank() &&
            dob.isNotBlank() &&
            (maritalStatus != "Married" || spouseName.isNotBlank())

    // Aadhaar and pincode lengths are checked exactly here, and their input handlers also cap
    // length and allow digits only. The PAN field caps its input at 10 characters without checking
    // them, so this exact-10 check only makes a short PAN fail.
    val isStep2Valid = aadharNumber.length == 12 &&
            panNumber.length == 10 &&
            permanentAddress.isNotBlank() &&
            currentAddress.isNotBlank() &&
            pincode.length == 6

    // Only "Salaried" selects the salaried checks; every other employment type, including
    // "Self-Employed", takes the business checks. Employee ID, company address, GST and Udyam
    // numbers are optional. The loan and property fields and the EMI rows are required for both
    // types. Example: a salaried applicant with everything filled but one EMI row whose amount is
    // blank keeps Next disabled.
    val isStep3Valid = (if (employmentType == "Salaried") {
        companyName.isNotBlank() && designation.isNotBlank() && netSalary.isNotBlank() &&
                salaryCreditBank.isNotBlank() && currentCompanyExp.isNotBlank() && totalExp.isNotBlank()
    } else {
        businessName.isNotBlank() && natureOfBusiness.isNotBlank() && businessVintage.isNotBlank() &&
                annualTurnover.isNotBlank() && monthlyBusinessIncome.isNotBlank() &&
                businessAddress.isNotBlank() && businessPincode.length == 6
    }) &&
            propertyValue.isNotBlank() &&
            requiredLoanAmount.isNotBlank() &&
            propertyAddress.isNotBlank() &&
            propertyPinCode.length == 6 &&
            existingEmis.all { it.first.isNotBlank() && it.second.isNotBlank() }

    // Both references are required in full. Example: a 10-character phone for reference 1 and a
    // 9-character one for reference 2 keeps Next disabled.
    val isStep4Valid = ref1Name.isNotBlank() && ref1Phone.length == 10 && ref1Relation.isNotBlank() && ref1Address.isNotBlank() &&
            ref2Name.isNotBlank() && ref2Phone.length == 10 && ref2Relation.isNotBlank() && ref2Address.isNotBlank()

    // Salaried applicants need the bank statement and first salary slip; any other type needs the
    // business bank statement and the ITR. Employee ID, the later salary slips, GST, Udyam,
    // business registration, registry title and property tax are optional here, and the terms box
    // must be ticked. Each step's Next needs that step's own check, so reaching step 5 means steps
    // 1 to 4 passed when their Next was pressed.
    val isStep5Valid = aadharFrontUri != null &&
            aadharBackUri != null &&
            panUri != null &&
            addressProofUri != null &&
            agreedToTerms &&
            (if (employmentType == "Salaried") {
                salariedBankStatementUri != null && salarySlip1Uri != null
            } else {
                businessBankStatementUri != null && itrUri != null
            }) &&
            saleAgreementUri != null &&
            propertyPapersUri != null

    // Launches the submit in the screen's scope, and isDirectSubmit picks one of two branches that
    // post the same fields to submitHomeLoanMirror. Each branch sets isSubmitting, copies the
    // documents and sends them. On a non-2xx status or any exception it sets errorMessage and
    // clears isSubmitting. Success calls onSubmitSuccess and leaves isSubmitting true, so the
    // buttons stay disabled.
    val onSubmitClick: () -> Unit = {
        scope.launch {
            if (isDirectSubmit) {
                // Set first so that the Back and Submit buttons disable and the progress card
                // shows while documents are copied.
                isSubmitting = true
                errorMessage = null
                uploadProgressText = "Preparing multipart form files..."

                // The try covers copying as well as sending, so a document that fails to copy is
                // reported the same way as a failed upload.
                try {
                    // Copy all local URI files to temp cache files
                    uploadProgressText = "Caching documents for upload..."
                    // Copies run one after another, each on the IO dispatcher. The first one that
                    // throws skips the remaining copies and the request and jumps to the catch;
                    // the finally still deletes the files already copied.
                    val aadharFrontFile = copyUriToCacheFile(context, aadharFrontUri, "aadhar_front")
                    val aadharBackFile = copyUriToCacheFile(context, aadharBackUri, "aadhar_back")
                    val panFile = copyUriToCacheFile(context, panUri, "pan")
                    val addressProofFile = copyUriToCacheFile(context, addressProofUri, "addr_proof")
                    val saleAgreementFile = copyUriToCacheFile(context, saleAgreementUri, "sale_agreement")
                    val propertyPapersFile = copyUriToCacheFile(context, propertyPapersUri, "prop_papers")
                    // Registry title and property tax are optional in this branch and are copied
                    // whenever they were picked.
                    val registryTitleFile = if (registryTitleUri != null) copyUriToCacheFile(context, registryTitleUri, "reg_title") else null
                    val propertyTaxFile = if (propertyTaxUri != null) copyUriToCacheFile(context, propertyTaxUri, "prop_tax") else null

                    // A salaried employee ID is optional, so this copy may return null and produce
                    // no part. The salary slip 1 and bank statement copies below are never null
                    // here, because step 5 requires them.
                    val employeeIdFile = if (employmentType == "Salaried") copyUriToCacheFile(context, employeeIdUri, "emp_id") else null
                    val salarySlip1File = if (employmentType == "Salaried") copyUriToCacheFile(context, salarySlip1Uri, "slip1") else null
                    val salarySlip2File = if (employmentType == "Salaried" && salarySlip2Uri != null) copyUriToCacheFile(context, salarySlip2Uri, "slip2") else null
                    val salarySlip3File = if (employmentType == "Salaried" && salarySlip3Uri != null) copyUriToCacheFile(context, salarySlip3Uri, "slip3") else null
                    val salariedBankFile = if (employmentType == "Salaried") copyUriToCacheFile(context, salariedBankStatementUri, "bank_stmt") else null

                    // For any non-salaried type the business statement and ITR are required, so
                    // these copies return files; the other business documents are copied only when
                    // picked.
                    val bizBankFile = if (employmentType != "Salaried") copyUriToCacheFile(context, businessBankStatementUri, "biz_bank_stmt") else null
                    val itrFile = if (employmentType != "Salaried") copyUriToCacheFile(context, itrUri, "itr_doc") else null
                    val gstCertFile = if (employmentType != "Salaried" && gstCertUri != null) copyUriToCacheFile(context, gstCertUri, "gst_cert") else null
                    val udyamCertFile = if (employmentType != "Salaried" && udyamCertUri != null) copyUriToCacheFile(context, udyamCertUri, "udyam_cert") else null
                    val bizRegFile = if (employmentType != "Salaried" && businessRegUri != null) copyUriToCacheFile(context, businessRegUri, "biz_reg_doc") else null

                    uploadProgressText = "Uploading secure documents to AcmeShop server..."

                    // Build multipart parts
                    fun strPart(s: String): RequestBody = s.toRequestBody("text/plain".toMediaTypeOrNull())
                    fun filePart(f: File?, def: String): MultipartBody.Part? {
                        if (f == null) return null
                        val req = f.asRequestBody("image/*".toMediaTypeOrNull())
                        return MultipartBody.Part.createFormData(def, f.name, req)
                    }

                    // The second argument is the form-data field name the server receives. These
                    // names must match the ones the other branch passes to fileToPart.
                    val bPart = filePart(aadharFrontFile, "aadhar_front")
                    val cPart = filePart(aadharBackFile, "aadhar_back")
                    val dPart = filePart(panFile, "pan_document")
                    val ePart = filePart(addressProofFile, "address_proof")
                    val fPart = filePart(saleAgreementFile, "sale_agreement")
                    val gPart = filePart(propertyPapersFile, "property_papers")
                    val hPart = filePart(registryTitleFile, "property_registry_title")
                    val iPart = filePart(propertyTaxFile, "property_tax")

                    val jPart = filePart(employeeIdFile, "employee_id")
                    val kPart = filePart(salarySlip1File, "salary_slip_1")
                    val lPart = filePart(salarySlip2File, "salary_slip_2")
                    val mPart = filePart(salarySlip3File, "salary_slip_3")
                    // The salaried and business statements share the field name
                    // "bank_statement_m1". For a given employment type only one of the two parts
                    // is non-null, and the call passes whichever exists.
                    val nPart = filePart(salariedBankFile, "bank_statement_m1")

                    val oPart = filePart(bizBankFile, "bank_statement_m1")
                    val pPart = filePart(itrFile, "itr_document")
                    val qPart = filePart(gstCertFile, "gst_certificate")
                    val rPart = filePart(udyamCertFile, "udyam_certificate")
                    val sPart = filePart(bizRegFile, "biz_reg_document")

                    // Every text field is sent whatever the employment type, so salaried values
                    // typed before switching to a business type are sent too, and the reverse. A
                    // null product bank or category becomes "". panNumber is sent twice, as
                    // panNumber and as panNumberBiz.
                    val response = ApiClient.apiService.submitHomeLoanMirror(
                        userId = strPart(currentUserId.toString()),
                        productName = strPart(product.name),
                        productBank = strPart(product.bank ?: ""),
                        productCategory = strPart(product.category ?: ""),
                        // Home and LAP products carry their interest rate in the renewal fee, which
                        // the details screen shows as "Interest Rate".
                        productInterestRate = strPart(product.renewalFee),
                        affNumber = strPart(userReferralCode),
                        fullName = strPart(fullName),
                        phone = strPart(mobileNumber),
                        email = strPart(emailAddress),
                        gender = strPart(gender),
                        alternativePhone = strPart(altMobileNumber),
                        officialEmail = strPart(officialEmail),
                        fathersName = strPart(fathersName),
                        mothersName = strPart(mothersName),
                        dob = strPart(dob),
                        maritalStatus = strPart(maritalStatus),
                        spouseName = strPart(if (maritalStatus == "Married") spouseName else ""),
                        spouseDob = strPart(if (maritalStatus == "Married") spouseDob else ""),
                        education = strPart(education),
                        panNumber = strPart(panNumber),
                        currentAddress = strPart(currentAddress),
                        permanentAddress = strPart(permanentAddress),
                        pincode = strPart(pincode),
                        residenceType = strPart(residenceType),
                        loanPurpose = strPart(loanPurpose),
                        propertyValue = strPart(propertyValue),
                        requiredLoanAmount = strPart(requiredLoanAmount),
                        propertyAddress = strPart(propertyAddress),
                        propertyPinCode = strPart(propertyPinCode),
                        existingEmis = strPart(existingEmis.joinToString("||") { "${it.first}:${it.second}" }),
                        ref1Name = strPart(ref1Name),
                        ref1Phone = strPart(ref1Phone),
                        ref1Relation = strPart(ref1Relation),
                        ref1Address = strPart(ref1Address),
                        ref2Name = strPart(ref2Name),
                        ref2Phone = strPart(ref2Phone),
                        ref2Relation = strPart(ref2Relation),
                        ref2Address = strPart(ref2Address),
                        employmentType = strPart(employmentType),
                        companyName = strPart(companyName),
                        employeeId = strPart(employeeId),
                        designation = strPart(designation),
                        netSalary = strPart(netSalary),
                        salaryCreditBank = strPart(salaryCreditBank),
                        currentCompanyExperience = strPart(currentCompanyExp),
                        totalExperience = strPart(totalExp),
                        companyAddress = strPart(companyAddress),
                        businessName = strPart(businessName),
                        typeOfBusiness = strPart(businessType),
                        natureOfBusiness = strPart(natureOfBusiness),
                        businessVintage = strPart(businessVintage),
                        annualTurnover = strPart(annualTurnover),
                        monthlyBusinessIncome = strPart(monthlyBusinessIncome),
                        businessAddress = strPart(businessAddress),
                        businessPincode = strPart(businessPincode),
                        gstNumber = strPart(gstNumber),
                        udyamNumber = strPart(udyamNumber),
                        panNumberBiz = strPart(panNumber),
                        aadharFront = bPart,
                        aadharBack = cPart,
                        panDocument = dPart,
                        addressProof = ePart,
                        saleAgreement = fPart,
                        propertyPapers = gPart,
                        propertyRegistryTitle = hPart,
                        propertyTax = iPart,
                        employeeIdFile = jPart,
                        salarySlip1 = kPart,
                        salarySlip2 = lPart,
                        salarySlip3 = mPart,
                        bankStatementM1 = nPart ?: oPart,
                        itrDocument = pPart,
                        gstCertificate = qPart,
                        udyamCertificate = rPart,
                        bizRegDocument = sPart
                    )

                    // isSuccessful means a 2xx status; only then does onSubmitSuccess run, with
                    // isSubmitting still true.
                    if (response.isSuccessful) {
                        onSubmitSuccess()
                    } else {
                        // The error body is read only for the log; the user sees a fixed message
                        // without the status code.
                        val errBody = response.errorBody()?.string()
                        Log.e("HomeLoanForm", "Submit failed HTTP ${response.code()}: $errBody")
                        errorMessage = "Server error during data sync. Please try again."
                        isSubmitting = false
                    }
                } catch (e: Exception) {
                    // Copy failures and network failures both land here and show the same message,
                    // which is worded as a network problem.
                    Log.e("HomeLoanForm", "Network failure during direct lead dispatch", e)
                    errorMessage = "Failed to upload lead data. Please check network status."
                    isSubmitting = false
                } finally {
                    // Runs after success, failure or cancellation, removing the whole upload
                    // folder with every cached copy in it.
                    uploadCacheDir(context).deleteRecursively()
                }
            } else {
                // Reached when isDirectSubmit is false. That covers personal or business products
                // with a valid redirect URL and categories outside home, LAP, property, personal
                // and business.
                isSubmitting = true
                errorMessage = null
                // This branch sends the same endpoint, field names and text encodings as the
                // direct branch. Keep the two branches aligned when changing either one.
                uploadProgressText = "Preparing multipart documents..."
                // Uses the same copy order and prefixes as the direct branch, except that the sale
                // agreement's prefix is "sale_agr".
                try {
                    // 1. Convert Uris to physical cache Files
                    val aadharFrontFile = copyUriToCacheFile(context, aadharFrontUri, "aadhar_front")
                    val aadharBackFile = copyUriToCacheFile(context, aadharBackUri, "aadhar_back")
                    val panCardFile = copyUriToCacheFile(context, panUri, "pan")
                    val addressProofFile = copyUriToCacheFile(context, addressProofUri, "addr_proof")
                    val saleAgrFile = copyUriToCacheFile(context, saleAgreementUri, "sale_agr")
                    val propPapersFile = copyUriToCacheFile(context, propertyPapersUri, "prop_papers")

                    // Registry title and property tax are copied only when isLap is true;
                    // copyUriToCacheFile still returns null if nothing was picked.
                    val registryTitleFile = if (isLap) copyUriToCacheFile(context, registryTitleUri, "reg_title") else null
                    val propertyTaxFile = if (isLap) copyUriToCacheFile(context, propertyTaxUri, "prop_tax") else null

                    // Same employment split as the direct branch: the employee ID copy may be
                    // null, while the required salary and business documents always produce files.
                    val employeeIdFile = if (employmentType == "Salaried") copyUriToCacheFile(context, employeeIdUri, "emp_id") else null
                    val salSlip1File = if (employmentType == "Salaried") copyUriToCacheFile(context, salarySlip1Uri, "slip1") else null
                    val salSlip2File = if (employmentType == "Salaried" && salarySlip2Uri != null) copyUriToCacheFile(context, salarySlip2Uri, "slip2") else null
                    val salSlip3File = if (employmentType == "Salaried" && salarySlip3Uri != null) copyUriToCacheFile(context, salarySlip3Uri, "slip3") else null
                    val salBankFile = if (employmentType == "Salaried") copyUriToCacheFile(context, salariedBankStatementUri, "bank_stmt") else null

                    val bizBankFile = if (employmentType != "Salaried") copyUriToCacheFile(context, businessBankStatementUri, "biz_bank_stmt") else null
                    val itrFile = if (employmentType != "Salaried") copyUriToCacheFile(context, itrUri, "itr_doc") else null
                    val gstCertFile = if (employmentType != "Salaried" && gstCertUri != null) copyUriToCacheFile(context, gstCertUri, "gst_cert") else null
                    val udyamCertFile = if (employmentType != "Salaried" && udyamCertUri != null) copyUriToCacheFile(context, udyamCertUri, "udyam_cert") else null
                    val bizRegFile = if (employmentType != "Salaried" && businessRegUri != null) copyUriToCacheFile(context, businessRegUri, "biz_reg_doc") else null

                    uploadProgressText = "Uploading secure documents to AcmeShop server..."

                    // 2. Pack Text Fields to classic RequestBody plain/text
                    fun String?.strVal(): RequestBody = (this ?: "").toRequestBody("text/plain".toMediaTypeOrNull())

                    // 3. Pack files to MultipartBodies
                    fun fileToPart(paramName: String, f: File?): MultipartBody.Part? {
                        // Same contract as filePart in the direct branch, with the arguments
                        // swapped: field name first, then the file.
                        if (f == null) return null
                        val imgBody = f.asRequestBody("image/*".toMediaTypeOrNull())
                        return MultipartBody.Part.createFormData(paramName, f.name, imgBody)
                    }

                    // 4. Fire the API request
                    val response = ApiClient.apiService.submitHomeLoanMirror(
                        userId = currentUserId.toString().strVal(),
                        productName = product.name.strVal(),
                        productBank = product.bank.strVal(),
                        productCategory = product.category.strVal(),
                        productInterestRate = product.renewalFee.strVal(),
                        affNumber = userReferralCode.strVal(),
                        fullName = fullName.strVal(),
                        phone = mobileNumber.strVal(),
                        email = emailAddress.strVal(),
                        gender = gender.strVal(),
                        alternativePhone = altMobileNumber.strVal(),
                        officialEmail = officialEmail.strVal(),
                        fathersName = fathersName.strVal(),
                        mothersName = mothersName.strVal(),
                        dob = dob.strVal(),
                        maritalStatus = maritalStatus.strVal(),
                        spouseName = if (maritalStatus == "Married") spouseName.strVal() else "".strVal(),
                        spouseDob = if (maritalStatus == "Married") spouseDob.strVal() else "".strVal(),
                        education = education.strVal(),
                        panNumber = panNumber.strVal(),
                        currentAddress = currentAddress.strVal(),
                        permanentAddress = permanentAddress.strVal(),
                        pincode = pincode.strVal(),
                        residenceType = residenceType.strVal(),
                        loanPurpose = loanPurpose.strVal(),
                        propertyValue = propertyValue.strVal(),
                        requiredLoanAmount = requiredLoanAmount.strVal(),
                        propertyAddress = propertyAddress.strVal(),
                        propertyPinCode = propertyPinCode.strVal(),
                        existingEmis = existingEmis.joinToString("||") { "${it.first}:${it.second}" }.strVal(),
                        ref1Name = ref1Name.strVal(),
                        ref1Phone = ref1Phone.strVal(),
                        ref1Relation = ref1Relation.strVal(),
                        ref1Address = ref1Address.strVal(),
                        ref2Name = ref2Name.strVal(),
                        ref2Phone = ref2Phone.strVal(),
                        ref2Relation = ref2Relation.strVal(),
                        ref2Address = ref2Address.strVal(),
                        employmentType = employmentType.strVal(),
                        companyName = companyName.strVal(),
                        employeeId = employeeId.strVal(),
                        designation = designation.strVal(),
                        netSalary = netSalary.strVal(),
                        salaryCreditBank = salaryCreditBank.strVal(),
                        currentCompanyExperience = currentCompanyExp.strVal(),
                        totalExperience = totalExp.strVal(),
                        companyAddress = companyAddress.strVal(),
                        businessName = businessName.strVal(),
                        typeOfBusiness = businessType.strVal(),
                        natureOfBusiness = natureOfBusiness.strVal(),
                        businessVintage = businessVintage.strVal(),
                        annualTurnover = annualTurnover.strVal(),
                        monthlyBusinessIncome = monthlyBusinessIncome.strVal(),
                        businessAddress = businessAddress.strVal(),
                        businessPincode = businessPincode.strVal(),
                        gstNumber = gstNumber.strVal(),
                        udyamNumber = udyamNumber.strVal(),
                        panNumberBiz = panNumber.strVal(),
                        aadharFront = fileToPart("aadhar_front", aadharFrontFile),
                        aadharBack = fileToPart("aadhar_back", aadharBackFile),
                        panDocument = fileToPart("pan_document", panCardFile),
                        addressProof = fileToPart("address_proof", addressProofFile),
                        saleAgreement = fileToPart("sale_agreement", saleAgrFile),
                        propertyPapers = fileToPart("property_papers", propPapersFile),
                        propertyRegistryTitle = fileToPart("property_registry_title", registryTitleFile),
                        propertyTax = fileToPart("property_tax", propertyTaxFile),
                        employeeIdFile = fileToPart("employee_id", employeeIdFile),
                        salarySlip1 = fileToPart("salary_slip_1", salSlip1File),
                        salarySlip2 = fileToPart("salary_slip_2", salSlip2File),
                        salarySlip3 = fileToPart("salary_slip_3", salSlip3File),
                        bankStatementM1 = fileToPart("bank_statement_m1", if (employmentType == "Salaried") salBankFile else bizBankFile),
                        itrDocument = fileToPart("itr_document", itrFile),
                        gstCertificate = fileToPart("gst_certificate", gstCertFile),
                        udyamCertificate = fileToPart("udyam_certificate", udyamCertFile),
                        bizRegDocument = fileToPart("biz_reg_document", bizRegFile)
                    )

                    // Same success rule as the direct branch.
                    if (response.isSuccessful) {
                        onSubmitSuccess()
                    } else {
                        val errBody = response.errorBody()?.string()
                        Log.e("HomeLoanForm", "Server responded with error code ${response.code()}: $errBody")
                        // Unlike the direct branch, the message includes the HTTP status, e.g.
                        // "Server error during document sync: 500. Please try again."
                        errorMessage = "Server error during document sync: ${response.code()}. Please try again."
                        isSubmitting = false
                    }
                } catch (e: Exception) {
                    Log.e("HomeLoanForm", "Connection / Multi-part upload failure", e)
                    // Shows the exception's own message. For a document with no stream, that is
                    // the "No stream for" text built by copyUriToCacheFile, including the URI.
                    errorMessage = "Failed to sync documents: ${e.localizedMessage}"
                    isSubmitting = false
                } finally {
                    // Same cleanup as the direct branch.
                    uploadCacheDir(context).deleteRecursively()
                }
            }
        }
    }

    // The top bar sits in a white Surface padded below the status bar, so its content is not drawn
    // under the status bar.
    Scaffold(
        topBar = {
            Surface(
                modifier = Modifier.statusBarsPadding(),
                color = Color.White,
                shadowElevation = 2.dp
            ) {
                DetailedHomeLoanFormTopBar(
                    onBackClick = onBackClick,
                    formTitle = formTitle,
                    product = product
                )
            }
        }
    ) { innerPadding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .background(Color(0xFFF5F5F5))
        ) {
            // One scroll state serves all five steps, and nothing resets it when currentStep
            // changes, so a new step is not scrolled back to the top.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(scrollState)
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // Header / Progress Indicators
                StepProgressBar(
                    currentStep = currentStep,
                    stepsList = stepsList
                )

                // Dynamic Error feedback card
                if (errorMessage != null) {
                    // Shown above every step, not only the document step, and it stays until the
                    // next submit clears it.
                    Card(
                        modifier = Modifier.fillMaxWidth(),
                        colors = CardDefaults.cardColors(containerColor = Color(0xFFFDE8E8))
                    ) {
                        DetailedHomeLoanFormErrorContent(errorMessage)
                    }
                }

                // Step Contents
                when (currentStep) {
                    // The step changes only through the Next and Back buttons below; a value
                    // outside 1 to 5 would show no step content.
                    1 -> {
                        // Step 1: Personal Info
                        Card(
                            modifier = Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(16.dp),
                            colors = CardDefaults.cardColors(containerColor = Color.White),
                            elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
                        ) {
                            // The handlers normalise input before storing it. Names are
                            // upper-cased, and emails are lower-cased and trimmed; because the
                            // trim runs on every keystroke, a space typed at either end never
                            // stays. The mobile handler rejects a change whole rather than cutting
                            // it, so pasting 11 digits or a number with a space leaves the old
                            // value.
                            PersonalInfoFields(
                                fullName = fullName, onFullNameChange = { fullName = it.uppercase() },
                                gender = gender, onGenderChange = { gender = it },
                                mobileNumber = mobileNumber, onMobileChange = { if (it.all { c -> c.isDigit() } && it.length <= 10) mobileNumber = it },
                                altMobileNumber = altMobileNumber, onAltMobileChange = { altMobileNumber = it },
                                emailAddress = emailAddress, onEmailChange = { emailAddress = it.lowercase().trim() },
                                officialEmail = officialEmail, onOfficialEmailChange = { officialEmail = it.lowercase().trim() },
                                fathersName = fathersName, onFathersNameChange = { fathersName = it.uppercase() },
                                mothersName = mothersName, onMothersNameChange = { mothersName = it.uppercase() },
                                dob = dob, onDobChange = { dob = it },
                                maritalStatus = maritalStatus, onMaritalChange = { maritalStatus = it },
                                spouseName = spouseName, onSpouseNameChange = { spouseName = it.uppercase() },
                                spouseDob = spouseDob, onSpouseDobChange = { spouseDob = it },
                                education = education, onEducationChange = { education = it }
                            )
                        }

                        // Enabled only while isStep1Valid holds; the later steps follow the same
                        // pattern with their own checks.
                        Button(
                            onClick = { currentStep = 2 },
                            enabled = isStep1Valid,
                            modifier = Modifier.fillMaxWidth().height(52.dp),
                            shape = RoundedCornerShape(12.dp),
                            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF1976D2))
                        ) {
                            Text("Next  Step")
                        }
                    }

                    2 -> {
                        // Step 2: KYC & Address
                        Card(
                            modifier = Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(16.dp),
                            colors = CardDefaults.cardColors(containerColor = Color.White),
                            elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
                        ) {
                            // Aadhaar accepts digits only, up to 12, and pincode up to 6. As with
                            // the mobile number, a longer or non-digit change is dropped whole.
                            KycAddressFields(
                                aadharNumber = aadharNumber, onAadharChange = { if (it.all { c -> c.isDigit() } && it.length <= 12) aadharNumber = it },
                                panNumber = panNumber, onPanChange = { panNumber = it.uppercase() },
                                currentAddress = currentAddress, onCurrentAddressChange = { currentAddress = it },
                                permanentAddress = permanentAddress, onPermanentAddressChange = { permanentAddress = it },
                                pincode = pincode, onPincodeChange = { if (it.all { c -> c.isDigit() } && it.length <= 6) pincode = it },
                                residenceType = residenceType, onResidenceTypeChange = { residenceType = it }
                            )
                        }

                        // Back is never disabled on steps 2 to 4, and going back keeps every
                        // entered value.
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(12.dp)
                        ) {
                            OutlinedButton(
                                onClick = { currentStep = 1 },
                                modifier = Modifier.weight(1f).height(52.dp),
                                shape = RoundedCornerShape(12.dp)
                            ) {
                                Text("Back")
                            }

                            Button(
                                onClick = { currentStep = 3 },
                                enabled = isStep2Valid,
                                modifier = Modifier.weight(1f).height(52.dp),
                                shape = RoundedCornerShape(12.dp),
                                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF1976D2))
                            ) {
                                Text("Next  Step")
                            }
                        }
                    }

                    3 -> {
                        // Step 3: Employment, Business, and Loan details
                        Card(
                            modifier = Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(16.dp),
                            colors = CardDefaults.cardColors(containerColor = Color.White),
                            elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
                        ) {
                            // Changing the employment type swaps which fields EmploymentFields
                            // shows, but both sets of values stay in state and are sent at submit.
                            // Name-like fields are upper-cased; salary, turnover and income take
                            // digits only, with no cap; the business pincode takes up to 6 digits.
                            EmploymentFields(
                                employmentType = employmentType, onEmploymentTypeChange = { employmentType = it },
                                companyName = companyName, onCompanyNameChange = { companyName = it.uppercase() },
                                employeeId = employeeId, onEmployeeIdChange = { employeeId = it.uppercase() },
                                designation = designation, onDesignationChange = { designation = it.uppercase() },
                                netSalary = netSalary, onNetSalaryChange = { if (it.all { c -> c.isDigit() }) netSalary = it },
                                salaryCreditBank = salaryCreditBank, onSalaryCreditBankChange = { salaryCreditBank = it.uppercase() },
                                currentCompanyExp = currentCompanyExp, onCurrentCompanyExpChange = { currentCompanyExp = it },
                                totalExp = totalExp, onTotalExpChange = { totalExp = it },
                                companyAddress = companyAddress, onCompanyAddressChange = { companyAddress = it },
                                businessName = businessName, onBusinessNameChange = { businessName = it.uppercase() },
                                businessType = businessType, onBusinessTypeChange = { businessType = it },
                                natureOfBusiness = natureOfBusiness, onNatureOfBusinessChange = { natureOfBusiness = it.uppercase() },
                                businessVintage = businessVintage, onBusinessVintageChange = { businessVintage = it },
                                annualTurnover = annualTurnover, onAnnualTurnoverChange = { if (it.all { c -> c.isDigit() }) annualTurnover = it },
                                monthlyBusinessIncome = monthlyBusinessIncome, onMonthlyBusinessIncomeChange = { if (it.all { c -> c.isDigit() }) monthlyBusinessIncome = it },
                                businessAddress = businessAddress, onBusinessAddressChange = { businessAddress = it },
                                businessPincode = businessPincode, onBusinessPincodeChange = { if (it.all { c -> c.isDigit() } && it.length <= 6) businessPincode = it },
                                gstNumber = gstNumber, onGstNumberChange = { gstNumber = it.uppercase() },
                                udyamNumber = udyamNumber, onUdyamNumberChange = { udyamNumber = it.uppercase() }
                            )
                        }

                        Card(
                            modifier = Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(16.dp),
                            colors = CardDefaults.cardColors(containerColor = Color.White),
                            elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
                        ) {
                            // Property value and loan amount accept any number of digits. The
                            // property pincode is capped at 6 digits, and step 3 requires exactly
                            // 6.
                            LoanDetailsFields(
                                loanPurpose = loanPurpose, onLoanPurposeChange = { loanPurpose = it },
                                propertyValue = propertyValue, onPropertyValueChange = { if (it.all { c -> c.isDigit() }) propertyValue = it },
                                requiredLoanAmount = requiredLoanAmount, onRequiredLoanAmountChange = { if (it.all { c -> c.isDigit() }) requiredLoanAmount = it },
                                propertyAddress = propertyAddress, onPropertyAddressChange = { propertyAddress = it },
                                propertyPinCode = propertyPinCode, onPropertyPinCodeChange = { if (it.all { c -> c.isDigit() } && it.length <= 6) propertyPinCode = it }
                            )
                        }

                        // Dynamic Existing EMIs
                        DynamicEmiList(
                            emis = existingEmis,
                            onEmisChange = { existingEmis = it }
                        )

                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(12.dp)
                        ) {
                            OutlinedButton(
                                onClick = { currentStep = 2 },
                                modifier = Modifier.weight(1f).height(52.dp),
                                shape = RoundedCornerShape(12.dp)
                            ) {
                                Text("Back")
                            }

                            // Next is enabled only when isStep3Valid holds, and that check
                            // includes the EMI rows shown above.
                            Button(
                                onClick = { currentStep = 4 },
                                enabled = isStep3Valid,
                                modifier = Modifier.weight(1f).height(52.dp),
                                shape = RoundedCornerShape(12.dp),
                                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF1976D2))
                            ) {
                                Text("Next  Step")
                            }
                        }
                    }

                    // Both reference blocks store their values unchanged. Unlike the other steps,
                    // this screen wraps no Card around them.
                    4 -> {
                        // Step 4: Reference Individual details
                        ReferenceBlock(
                            title = "Reference 1 (Friend / Family)",
                            refName = ref1Name,
                            onRefNameChange = { ref1Name = it },
                            refPhone = ref1Phone,
                            onRefPhoneChange = { ref1Phone = it },
                            refRelation = ref1Relation,
                            onRefRelationChange = { ref1Relation = it },
                            refAddress = ref1Address,
                            onRefAddressChange = { ref1Address = it }
                        )

                        ReferenceBlock(
                            title = "Reference 2 (Friend / Family)",
                            refName = ref2Name,
                            onRefNameChange = { ref2Name = it },
                            refPhone = ref2Phone,
                            onRefPhoneChange = { ref2Phone = it },
                            refRelation = ref2Relation,
                            onRefRelationChange = { ref2Relation = it },
                            refAddress = ref2Address,
                            onRefAddressChange = { ref2Address = it }
                        )

                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(12.dp)
                        ) {
                            OutlinedButton(
                                onClick = { currentStep = 3 },
                                modifier = Modifier.weight(1f).height(52.dp),
                                shape = RoundedCornerShape(12.dp)
                            ) {
                                Text("Back")
                            }

                            Button(
                                onClick = { currentStep = 5 },
                                enabled = isStep4Valid,
                                modifier = Modifier.weight(1f).height(52.dp),
                                shape = RoundedCornerShape(12.dp),
                                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF1976D2))
                            ) {
                                Text("Next  Step")
                            }
                        }
                    }

                    // The document step: this screen holds the URI states and the terms flag that
                    // DocumentFields shows and changes, and it decides when submit is allowed.
                    5 -> {
                        // Step 5: Final Document Docs
                        Card(
                            modifier = Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(16.dp),
                            colors = CardDefaults.cardColors(containerColor = Color.White),
                            elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
                        ) {
                            // Each launcher is passed beside the URI state its own callback
                            // writes. Pairing one document's launcher with another's URI would
                            // show the wrong document's status next to that picker.
                            DocumentFields(
                                panLauncher = panLauncher,
                                employeeIdLauncher = employeeIdLauncher,
                                salariedBankStatementLauncher = salariedBankStatementLauncher,
                                businessBankStatementLauncher = businessBankStatementLauncher,
                                itrLauncher = itrLauncher,
                                businessRegLauncher = businessRegLauncher,
                                aadharFrontLauncher = aadharFrontLauncher,
                                aadharBackLauncher = aadharBackLauncher,
                                aadharFrontUri = aadharFrontUri,
                                aadharBackUri = aadharBackUri,
                                panUri = panUri,
                                saleAgreementLauncher = saleAgreementLauncher,
                                propertyPapersLauncher = propertyPapersLauncher,
                                saleAgreementUri = saleAgreementUri,
                                propertyPapersUri = propertyPapersUri,
                                registryTitleLauncher = registryTitleLauncher,
                                propertyTaxLauncher = propertyTaxLauncher,
                                registryTitleUri = registryTitleUri,
                                propertyTaxUri = propertyTaxUri,
                                addressProofLauncher = addressProofLauncher,
                                addressProofType = addressProofType,
                                onAddressProofTypeChange = { addressProofType = it },
                                addressProofUri = addressProofUri,
                                employmentType = employmentType,
                                employeeIdUri = employeeIdUri,
                                salarySlip1Launcher = salarySlip1Launcher,
                                salarySlip2Launcher = salarySlip2Launcher,
                                salarySlip3Launcher = salarySlip3Launcher,
                                salarySlip1Uri = salarySlip1Uri,
                                salarySlip2Uri = salarySlip2Uri,
                                salarySlip3Uri = salarySlip3Uri,
                                salariedBankStatementUri = salariedBankStatementUri,
                                businessBankStatementUri = businessBankStatementUri,
                                itrUri = itrUri,
                                gstCertLauncher = gstCertLauncher,
                                udyamCertLauncher = udyamCertLauncher,
                                gstCertUri = gstCertUri,
                                udyamCertUri = udyamCertUri,
                                businessRegUri = businessRegUri,
                                formTitle = formTitle,
                                agreedToTerms = agreedToTerms,
                                onAgreedToTermsChange = { agreedToTerms = it }
                            )
                        }

                        // Shown only while a submit runs; on failure it hides again and the error
                        // card at the top appears.
                        if (isSubmitting) {
                            Card(
                                modifier = Modifier.fillMaxWidth(),
                                colors = CardDefaults.cardColors(containerColor = Color(0xFFE3F2FD))
                            ) {
                                UploadProgressText(uploadProgressText)
                            }
                        }

                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(12.dp)
                        ) {
                            // Disabled during a submit, so the user cannot leave step 5 while
                            // documents are copied and uploaded.
                            OutlinedButton(
                                onClick = { currentStep = 4 },
                                modifier = Modifier.weight(1f).height(52.dp),
                                shape = RoundedCornerShape(12.dp),
                                enabled = !isSubmitting
                            ) {
                                Text("Back")
                            }

                            // Disabled while a submit is in flight, so repeat taps do not launch a
                            // second upload. Its weight of 1.5 against Back's 1 gives it 60% of
                            // the row's width left after the 12 dp gap, since 1.5 / 2.5 = 0.6.
                            Button(
                                onClick = onSubmitClick,
                                enabled = isStep5Valid && !isSubmitting,
                                modifier = Modifier.weight(1.5f).height(52.dp),
                                shape = RoundedCornerShape(12.dp),
                                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF4CAF50))
                            ) {
                                Row(
                                    verticalAlignment = Alignment.CenterVertically,
                                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                                ) {
                                    // The label's icon and text sit in this Row with an 8 dp gap.
                                    SubmitButtonLabel(
                                        isDirectSubmit = isDirectSubmit
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/** The form's top bar: back, the product's logo, the form title and the product's name. */
@Composable
fun DetailedHomeLoanFormTopBar(onBackClick: () -> Unit, formTitle: String, product: FirebaseProduct) {
    // Lays out the back arrow, the 36 dp product image, a 12 dp gap, then the form title above the
    // product name.
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Back only calls onBackClick, with no confirmation; whether the entered values survive
        // depends on whether the caller keeps this screen in composition.
        IconButton(onClick = onBackClick) {
            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back", tint = Color.Black)
        }
        ProductImageView(imageUrl = product.imageUrl, productName = product.name, size = 36.dp, cornerRadius = 8.dp)
        Spacer(Modifier.width(12.dp))
        Column {
            Text(formTitle, color = Color(0xFF2C3E50), fontSize = 18.sp, fontWeight = FontWeight.Bold)
            Text(product.name, color = Color.Gray, fontSize = 12.sp)
        }
    }
}

/** A red warning icon beside the submit error. */
@Composable
fun DetailedHomeLoanFormErrorContent(errorMessage: String?) {
    // errorMessage is nullable here, but the caller shows this only when it is non-null; orEmpty
    // covers a null anyway.
    Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
        Icon(Icons.Default.Info, contentDescription = null, tint = Color(0xFFC62828), modifier = Modifier.size(20.dp))
        Spacer(Modifier.width(8.dp))
        Text(errorMessage.orEmpty(), color = Color(0xFFC62828), fontSize = 13.sp)
    }
}

/** A card's padded field column under a bold section title. */
@Composable
private fun FieldsColumn(title: String, content: @Composable ColumnScope.() -> Unit) {
    // Fixed 16 dp padding and 12 dp spacing between the title and each field, so every card built
    // with this helper looks the same.
    Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text(title, fontSize = 16.sp, fontWeight = FontWeight.Bold, color = Color(0xFF2C3E50))
        content()
    }
}

/**
 * Step 1: the applicant's personal details. Gender, marital status and education are picked from
 * menus; the spouse's name and date of birth are asked only when "Married".
 */
@Composable
fun PersonalInfoFields(
    fullName: String, onFullNameChange: (String) -> Unit,
    gender: String, onGenderChange: (String) -> Unit,
    mobileNumber: String, onMobileChange: (String) -> Unit,
    altMobileNumber: String, onAltMobileChange: (String) -> Unit,
    emailAddress: String, onEmailChange: (String) -> Unit,
    officialEmail: String, onOfficialEmailChange: (String) -> Unit,
    fathersName: String, onFathersNameChange: (String) -> Unit,
    mothersName: String, onMothersNameChange: (String) -> Unit,
    dob: String, onDobChange: (String) -> Unit,
    maritalStatus: String, onMaritalChange: (String) -> Unit,
    spouseName: String, onSpouseNameChange: (String) -> Unit,
    spouseDob: String, onSpouseDobChange: (String) -> Unit,
    education: String, onEducationChange: (String) -> Unit
) {
    // Fields appear in this order on screen. Labels ending in "*" mark exactly the fields step 1
    // checks, with the spouse name counted only for "Married".
    FieldsColumn("Personal Information") {
        FormField("Full Name *", fullName, onFullNameChange)
        FormDropdown("Gender", gender, genderOptions, onGenderChange)
        // The digit-only and ten-character rules come from the caller's handler, not from the
        // numeric flag passed here.
        FormField("Mobile Number *", mobileNumber, onMobileChange, numeric = true)
        // The alternate mobile number is optional, and its handler filters nothing.
        FormField("Alternate Mobile Number", altMobileNumber, onAltMobileChange, numeric = true)
        FormField("Personal Email", emailAddress, onEmailChange)
        FormField("Official Email", officialEmail, onOfficialEmailChange)
        FormField("Father's Name *", fathersName, onFathersNameChange)
        FormField("Mother's Name *", mothersName, onMothersNameChange)
        FormField("Date of Birth (DD/MM/YYYY) *", dob, onDobChange)
        FormDropdown("Marital Status", maritalStatus, maritalStatusOptions, onMaritalChange)
        // This string comparison must stay identical to the ones in isStep1Valid and the submit
        // branches. Otherwise the spouse fields would show without being checked or sent.
        if (maritalStatus == "Married") {
            FormField("Spouse Name *", spouseName, onSpouseNameChange)
            FormField("Spouse Date of Birth", spouseDob, onSpouseDobChange)
        }
        FormDropdown("Education", education, educationOptions, onEducationChange)
    }
}

/**
 * Step 3's employment card: the employment type, then the salaried fields when it is "Salaried"
 * and the business fields for any other type, the same split as the step's check.
 */
@Composable
fun EmploymentFields(
    employmentType: String, onEmploymentTypeChange: (String) -> Unit,
    companyName: String, onCompanyNameChange: (String) -> Unit,
    employeeId: String, onEmployeeIdChange: (String) -> Unit,
    designation: String, onDesignationChange: (String) -> Unit,
    netSalary: String, onNetSalaryChange: (String) -> Unit,
    salaryCreditBank: String, onSalaryCreditBankChange: (String) -> Unit,
    currentCompanyExp: String, onCurrentCompanyExpChange: (String) -> Unit,
    totalExp: String, onTotalExpChange: (String) -> Unit,
    companyAddress: String, onCompanyAddressChange: (String) -> Unit,
    businessName: String, onBusinessNameChange: (String) -> Unit,
    businessType: String, onBusinessTypeChange: (String) -> Unit,
    natureOfBusiness: String, onNatureOfBusinessChange: (String) -> Unit,
    businessVintage: String, onBusinessVintageChange: (String) -> Unit,
    annualTurnover: String, onAnnualTurnoverChange: (String) -> Unit,
    monthlyBusinessIncome: String, onMonthlyBusinessIncomeChange: (String) -> Unit,
    businessAddress: String, onBusinessAddressChange: (String) -> Unit,
    businessPincode: String, onBusinessPincodeChange: (String) -> Unit,
    gstNumber: String, onGstNumberChange: (String) -> Unit,
    udyamNumber: String, onUdyamNumberChange: (String) -> Unit
) {
    FieldsColumn("Employment Details") {
        // The first option must keep the exact text "Salaried", because every check in this file
        // compares against that string; any other value counts as business.
        FormDropdown("Employment Type", employmentType, listOf("Salaried", "Self-Employed"), onEmploymentTypeChange)
        // Hiding one set of fields does not clear it; the hidden values are still sent at submit.
        if (employmentType == "Salaried") {
            FormField("Company Name *", companyName, onCompanyNameChange)
            FormField("Employee ID", employeeId, onEmployeeIdChange)
            FormField("Designation *", designation, onDesignationChange)
            // The digits-only rule comes from the screen's handler.
            FormField("Net Monthly Salary *", netSalary, onNetSalaryChange, numeric = true)
            FormField("Salary Credit Bank *", salaryCreditBank, onSalaryCreditBankChange)
            // The experience fields have no filter, so fractions or text are accepted; step 3 only
            // needs them to be non-blank.
            FormField("Current Company Experience (years) *", currentCompanyExp, onCurrentCompanyExpChange)
            FormField("Total Experience (years) *", totalExp, onTotalExpChange)
            FormField("Company Address", companyAddress, onCompanyAddressChange, minLines = 2)
        } else {
            FormField("Business Name *", businessName, onBusinessNameChange)
            FormDropdown("Business Type", businessType, businessTypeOptions, onBusinessTypeChange)
            FormField("Nature of Business *", natureOfBusiness, onNatureOfBusinessChange)
            FormField("Business Vintage (years) *", businessVintage, onBusinessVintageChange)
            FormField("Annual Turnover *", annualTurnover, onAnnualTurnoverChange, numeric = true)
            FormField("Monthly Business Income *", monthlyBusinessIncome, onMonthlyBusinessIncomeChange, numeric = true)
            FormField("Business Address *", businessAddress, onBusinessAddressChange, minLines = 2)
            // Step 3 requires exactly 6 digits here, and the handler caps input at 6.
            FormField("Business PIN Code *", businessPincode, onBusinessPincodeChange, numeric = true)
            // Optional: step 3 checks neither the GST number nor the Udyam number.
            FormField("GST Number", gstNumber, onGstNumberChange)
            FormField("Udyam Number", udyamNumber, onUdyamNumberChange)
        }
    }
}

/** The submit button's icon and text: "Add Lead" for a direct submit, else "Submit Application". */
@Composable
fun SubmitButtonLabel(isDirectSubmit: Boolean) {
    // Composed inside the submit button's Row, which sets the alignment and spacing.
    Icon(Icons.Default.CheckCircle, contentDescription = null, modifier = Modifier.size(20.dp))
    // The same isDirectSubmit that picks the submit branch picks this label, so "Add Lead" always
    // goes through the direct branch.
    Text(if (isDirectSubmit) "Add Lead" else "Submit Application", fontSize = 16.sp, fontWeight = FontWeight.Bold)
}

/**
 * Used by LoanPurposeMenuItems; the screen's default "Purchase New House" is the first entry.
 */
private val loanPurposeOptions = listOf(
    "Purchase New House", "Purchase Resale House", "Construction", "Plot + Construction",
    "Renovation / Extension", "Balance Transfer", "Loan Against Property"
)

/** The arrow that opens the residence-type menu. */
@Composable
fun ResidenceTypeTrailingIcon(expanded: MutableState<Boolean>) = MenuArrow("Choose Residence Type", expanded)

/** The residence types; picking one hands it to [onResidenceTypeChange] and closes the menu. */
@Composable
fun ResidenceTypeMenuItems(onResidenceTypeChange: (String) -> Unit, expanded: MutableState<Boolean>) =
    MenuOptionItems(residenceTypeOptions, onResidenceTypeChange, expanded)

/** The arrow that opens the loan-purpose menu. */
@Composable
fun LoanPurposeTrailingIcon(expanded: MutableState<Boolean>) = MenuArrow("Choose Loan Purpose", expanded)

/** The loan purposes; picking one hands it to [onLoanPurposeChange] and closes the menu. */
@Composable
fun LoanPurposeMenuItems(onLoanPurposeChange: (String) -> Unit, expanded: MutableState<Boolean>) =
    MenuOptionItems(loanPurposeOptions, onLoanPurposeChange, expanded)

/**
 * Opens its menu only by setting expanded to true; closing is left to the menu items or to
 * whatever owns the menu.
 */
@Composable
private fun MenuArrow(description: String, expanded: MutableState<Boolean>) {
    // Writes through the shared MutableState, so the composable that reads it sees the change on
    // its next recomposition.
    IconButton(onClick = { expanded.value = true }) {
        Icon(Icons.Default.ArrowDropDown, contentDescription = description)
    }
}

/**
 * Emits one item per option, in list order. A tap reports the option first, then closes the menu
 * by setting expanded to false.
 */
@Composable
private fun MenuOptionItems(options: List<String>, onSelect: (String) -> Unit, expanded: MutableState<Boolean>) {
    options.forEach { option ->
        DropdownMenuItem(text = { Text(option) }, onClick = {
            onSelect(option)
            expanded.value = false
        })
    }
}

/** The cache folder that holds one submit's copies of the documents. */
private fun uploadCacheDir(context: android.content.Context) = File(context.cacheDir, "lead_uploads")

/**
 * Convert URI to physical File in cache directory for Multipart uploads
 */
suspend fun copyUriToCacheFile(context: android.content.Context, uri: Uri?, prefix: String): File? {
    // A null URI returns null. A provider that returns no stream, or any I/O or argument failure,
    // throws, so a chosen document that fails to copy fails the submit instead of going missing.
    if (uri == null) return null
    // The blocking open, create and copy run on the IO dispatcher; the caller resumes on its own
    // dispatcher with the File or the exception.
    return withContext(Dispatchers.IO) {
        // openInputStream can return null, and the elvis turns that into an exception that the
        // submit's catch reports.
        val inputStream = context.contentResolver.openInputStream(uri) ?: throw FileNotFoundException("No stream for $uri")
        // Both streams are closed by use, including when createTempFile or copyTo throws.
        inputStream.use { input ->
            // File.createTempFile rejects prefixes shorter than three characters, so "pan" is the
            // shortest prefix that works. A shorter one would throw and fail the submit. Every
            // cached copy gets a ".jpg" suffix whatever the source type.
            val tempFile = File.createTempFile(prefix, ".jpg", uploadCacheDir(context).apply { mkdirs() })
            // The output is closed before the file is returned, so all bytes are on disk when the
            // request body later reads the file.
            tempFile.outputStream().use { output ->
                input.copyTo(output)
            }
            // The submit deletes the upload folder when it ends.
            tempFile
        }
    }
}
