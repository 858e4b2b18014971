package com.lorlabex.home

/**
 * Top-level private, so only code in this file can use this pairing.
 */
private data class BannerWithOrder(
    val banner: Banner,
    val order: Int
)
