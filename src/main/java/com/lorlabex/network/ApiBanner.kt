package com.lorlabex.network

import com.google.gson.annotations.SerializedName

/**
 * One element of the bare array that get_banners.php returns. Banners are shown by ascending
 * sortOrder; a missing key leaves null.
 */
data class ApiBanner(
    val id: Int,
    val title: String?,
    @SerializedName("image_url") val imageUrl: String?,
    val link: String?,
    @SerializedName("sort_order") val sortOrder: Int?
)
