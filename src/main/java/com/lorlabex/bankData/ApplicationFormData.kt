/*
 * Holds the applicant's five form fields as text, each starting empty.
 */
package com.lorlabex.bankData

data class ApplicationFormData(
    val fullName      : String = "",
    val panNumber     : String = "",
    val mobileNumber  : String = "",
    val emailAddress  : String = "",
    val pincode       : String = "",
)
