package com.lorlabex.bankData

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

/**
 * Getters and setters that read and write the loan form's state holders for the
 * personal, business, identity and bank details.
 */
internal fun getCurrentStep(delegate: MutableIntState) = delegate.intValue
/**
 * Stores the step as given, with no range check. Any bounds on the step number must be enforced by
 * the caller.
 */
private fun setCurrentStep(delegate: MutableIntState, step: Int) { delegate.intValue = step }
internal fun getFullName(delegate: MutableState<String>) = delegate.value
/**
 * Values are stored exactly as passed, with no trimming or validation. An empty string is kept as
 * a valid value.
 */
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
/**
 * One of only two setters that are internal, so code elsewhere in the module can change education
 * directly. Every other field can be written only from within this file.
 */
internal fun setEducation(delegate: MutableState<String>, value: String) { delegate.value = value }
internal fun getBusinessName(delegate: MutableState<String>) = delegate.value
private fun setBusinessName(delegate: MutableState<String>, value: String) { delegate.value = value }
internal fun getBusinessType(delegate: MutableState<String>) = delegate.value
/**
 * The other internal setter. Business type can be changed from outside this file, just like
 * education.
 */
internal fun setBusinessType(delegate: MutableState<String>, value: String) { delegate.value = value }
internal fun getNatureOfBusiness(delegate: MutableState<String>) = delegate.value
private fun setNatureOfBusiness(delegate: MutableState<String>, value: String) { delegate.value = value }
internal fun getBusinessVintage(delegate: MutableState<String>) = delegate.value
private fun setBusinessVintage(delegate: MutableState<String>, value: String) { delegate.value = value }
/**
 * Turnover, income, amounts and pincode are held as raw strings, so any numeric parsing happens
 * wherever they are read.
 */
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
/**
 * Unlike the other getters, this one is private, so the stored Aadhaar value can be read only from
 * inside this file.
 */
private fun getAadharNumber(delegate: MutableState<String>) = delegate.value
private fun setAadharNumber(delegate: MutableState<String>, value: String) { delegate.value = value }
internal fun getPanNumber(delegate: MutableState<String>) = delegate.value
private fun setPanNumber(delegate: MutableState<String>, value: String) { delegate.value = value }
internal fun getGstNumber(delegate: MutableState<String>) = delegate.value
private fun setGstNumber(delegate: MutableState<String>, value: String) { delegate.value = value }
internal fun getUdyamNumber(delegate: MutableState<String>) = delegate.value
private fun setUdyamNumber(delegate: MutableState<String>, value: String) { delegate.value = value }
internal fun getExistingEmis(delegate: MutableState<List<Pair<String, String>>>) = delegate.value
/**
 * Replaces the whole list rather than editing it, because Compose sees a change only when a new
 * value is assigned. Each pair is stored as two strings, with no parsing.
 */
private fun setExistingEmis(delegate: MutableState<List<Pair<String, String>>>, list: List<Pair<String, String>>) { delegate.value = list }
internal fun getCurrentAccountBankName(delegate: MutableState<String>) = delegate.value
private fun setCurrentAccountBankName(delegate: MutableState<String>, value: String) { delegate.value = value }
internal fun getCurrentAccountNumber(delegate: MutableState<String>) = delegate.value
