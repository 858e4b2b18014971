package com.lorlabex.home

import com.lorlabex.network.ApiClient

/**
 * Top-level private, so only code in this file can use this pairing.
 */
private data class BannerWithOrder(
    val banner: Banner,
    val order: Int
)

/**
 * get_banners.php's banners that have an image, by ascending sortOrder (a missing order goes
 * last, equal orders keep the server's order). A failed call gives no banners.
 */
internal suspend fun loadBanners(): List<Banner> = try {
    val response = ApiClient.apiService.getBanners()
    (if (response.isSuccessful) response.body() else null).orEmpty()
        .filter { !it.imageUrl.isNullOrBlank() }
        .map { BannerWithOrder(Banner(it.title ?: "", it.imageUrl!!, it.link ?: ""), it.sortOrder ?: Int.MAX_VALUE) }
        .sortedBy { it.order }
        .map { it.banner }
} catch (e: Exception) {
    emptyList()
}
