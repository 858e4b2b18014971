package com.lorlabex.bankData

import android.net.Uri
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.updateChangedFlags
import com.lorlabex.category.FirebaseProduct

// State accessors and setters used by the loan form's delegated fields.
private fun setCurrentAccountNumber(currentAccountNumberState: MutableState<String>, value: String) { currentAccountNumberState.value = value }

/**
 * Reading .value during composition subscribes the caller, so any later write to this state
 * recomposes whatever read it.
 */
private fun getAgreedToTerms(agreedToTermsState: MutableState<Boolean>): Boolean = agreedToTermsState.value

/**
 * Every write here goes through the snapshot state and schedules recomposition of readers, even
 * when the new value equals the old one's meaning.
 */
private fun setAgreedToTerms(agreedToTermsState: MutableState<Boolean>, value: Boolean) { agreedToTermsState.value = value }

private fun getIsSubmitting(isSubmittingState: MutableState<Boolean>): Boolean = isSubmittingState.value

/**
 * Unlike most accessors in this file this one is public, so code outside the file can flip the
 * submitting flag.
 */
fun setIsSubmitting(isSubmittingState: MutableState<Boolean>, value: Boolean) { isSubmittingState.value = value }

fun getUploadProgressText(uploadProgressTextState: MutableState<String>): String = uploadProgressTextState.value

/**
 * Public so progress text can be updated from outside this file while a submission runs.
 */
fun setUploadProgressText(uploadProgressTextState: MutableState<String>, value: String) { uploadProgressTextState.value = value }

fun getErrorMessage(errorMessageState: MutableState<String>): String = errorMessageState.value

/**
 * Public for the same reason; the form reads the message back through getErrorMessage.
 */
fun setErrorMessage(errorMessageState: MutableState<String>, value: String) { errorMessageState.value = value }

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

private fun getAadharFrontUri(aadharFrontUriState: MutableState<Uri?>): Uri? = aadharFrontUriState.value

/**
 * Accepts null, so a document slot can be cleared as well as filled; the same holds for every Uri
 * setter below.
 */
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

fun getAddressProofType(addressProofTypeState: MutableState<String>): String = addressProofTypeState.value

/**
 * Public like the submission accessors, so the chosen address proof type can be set from outside
 * this file.
 */
fun setAddressProofType(addressProofTypeState: MutableState<String>, value: String) { addressProofTypeState.value = value }

// Re-invokes the screen on recomposition, marking the changed flags as forced.
private fun restartDetailedBusinessLoanFormScreen(
    product: FirebaseProduct,
    onBackClick: () -> Unit,
    onSubmitSuccess: () -> Unit,
    userReferralCode: String,
    changed: Int,
    default: Int,
    composer: Composer,
    force: Int
) {
    // Or-ing 1 into the changed mask sets its lowest bit, which the Compose runtime treats as a
    // forced call, so the screen body re-runs instead of being skipped. updateChangedFlags then
    // adjusts the remaining bits for a restart. The default mask passes through unchanged, so
    // parameters left at their defaults stay at their defaults. The composer comes before the
    // flags to match the screen's parameter order.
    DetailedBusinessLoanFormScreen(product, onBackClick, onSubmitSuccess, userReferralCode, composer, updateChangedFlags(changed or 1), default)
}
