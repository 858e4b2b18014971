package com.lorlabex.network

import com.google.gson.annotations.SerializedName

/**
 * The stored KYC submission of a user. status is "PENDING", "APPROVED" or "REJECTED".
 */
data class ApiKycData(
    @SerializedName("full_name") val fullName: String?,
    @SerializedName("phone_number") val phoneNumber: String?,
    @SerializedName("aadhar_number") val aadharNumber: String?,
    @SerializedName("pan_number") val panNumber: String?,
    @SerializedName("profile_image") val profileImage: String?,
    @SerializedName("aadhar_front") val aadharFront: String?,
    @SerializedName("aadhar_back") val aadharBack: String?,
    @SerializedName("pan_image") val panImage: String?,
    val status: String?,
    @SerializedName("created_at") val createdAt: String?
)
