package com.lorlabex.bankData

import android.net.Uri
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import com.lorlabex.category.FirebaseProduct

/**
 * All form state uses remember, so it survives recomposition but is lost when the Activity is
 * recreated, such as on rotation.
 */
@Composable
fun DetailedHomeLoanFormScreen(
    product: FirebaseProduct,
    onBackClick: () -> Unit,
    onSubmitSuccess: () -> Unit,
    userReferralCode: String = "",
) {
    val scrollState = rememberScrollState()

    // Rate: take from product, or leave blank if N/A
    val isRateNA = product.otherFields["roi"].isNullOrBlank() || product.otherFields["roi"] == "N/A"
    // Keeps only digits and dots so the field starts numeric, e.g. "8.50%" becomes "8.50". A
    // missing or blank "roi", or the exact text "N/A", gives an empty string instead.
    val defaultRate = if (isRateNA) "" else product.otherFields["roi"]?.replace("[^0-9.]".toRegex(), "") ?: ""

    // Employment
    var employmentType by remember { mutableStateOf("Salaried") }
    // Salaried and self-employed fields are both kept whatever employmentType is, so switching
    // type back and forth keeps what was typed.
    var netSalary by remember { mutableStateOf("") }
    var employerType by remember { mutableStateOf("Private") }
    var companyName by remember { mutableStateOf("") }
    var officialEmail by remember { mutableStateOf("") }
    var totalExperience by remember { mutableStateOf("") }
    var department by remember { mutableStateOf("") }
    var designation by remember { mutableStateOf("") }
    var officeAddress by remember { mutableStateOf("") }
    var officePincode by remember { mutableStateOf("") }

    // Self-employed specifics
    var businessType by remember { mutableStateOf("") }
    var businessExperience by remember { mutableStateOf("") }
    var monthlyCredits by remember { mutableStateOf("") }

    // Loan requirement
    var requiredLoanAmount by remember { mutableStateOf("") }

    // Property
    var propertyAddress by remember { mutableStateOf("") }
    var propertyPinCode by remember { mutableStateOf("") }

    // Existing EMIs (Dynamic List)
    val emiTypeOptions = listOf("Personal Loan", "Car Loan", "Credit Card", "Gold Loan", "Education Loan", "Other")
    // The list is immutable, so adding or removing an EMI must assign a new list. The state only
    // sees a change when a new value is set.
    var existingEmis by remember { mutableStateOf(emptyList<Pair<String, String>>()) }

    // References
    var ref1Name by remember { mutableStateOf("") }
    var ref1Phone by remember { mutableStateOf("") }
    var ref1Relation by remember { mutableStateOf("") }
    var ref1Address by remember { mutableStateOf("") }
    var ref2Name by remember { mutableStateOf("") }
    var ref2Phone by remember { mutableStateOf("") }
    var ref2Relation by remember { mutableStateOf("") }
    var ref2Address by remember { mutableStateOf("") }

    // Identity and address documents
    var aadharFrontUri by remember { mutableStateOf<Uri?>(null) }
    var aadharBackUri by remember { mutableStateOf<Uri?>(null) }
    var panUri by remember { mutableStateOf<Uri?>(null) }
    var addressProofUri by remember { mutableStateOf<Uri?>(null) }
    var addressProofType by remember { mutableStateOf("Utility Bill") }

    // Salaried documents
    var employeeIdUri by remember { mutableStateOf<Uri?>(null) }
    var salarySlip1Uri by remember { mutableStateOf<Uri?>(null) }
    var salarySlip2Uri by remember { mutableStateOf<Uri?>(null) }
    var salarySlip3Uri by remember { mutableStateOf<Uri?>(null) }
    var salariedBankStatementUri by remember { mutableStateOf<Uri?>(null) }

    // Business documents
    var businessBankStatementUri by remember { mutableStateOf<Uri?>(null) }
    var itrUri by remember { mutableStateOf<Uri?>(null) }
    var gstCertUri by remember { mutableStateOf<Uri?>(null) }
    var udyamCertUri by remember { mutableStateOf<Uri?>(null) }
    var businessRegUri by remember { mutableStateOf<Uri?>(null) }

    // Property documents
    var saleAgreementUri by remember { mutableStateOf<Uri?>(null) }
    var propertyPapersUri by remember { mutableStateOf<Uri?>(null) }
    var registryTitleUri by remember { mutableStateOf<Uri?>(null) }
    var propertyTaxUri by remember { mutableStateOf<Uri?>(null) }

    var agreedToTerms by remember { mutableStateOf(false) }
    var isSubmitting by remember { mutableStateOf(false) }
    var uploadProgressText by remember { mutableStateOf("") }
    var errorMessage by remember { mutableStateOf("") }
}
