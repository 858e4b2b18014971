/*
 * Holds one banner; loadBanners fills title or link with empty strings when missing.
 */
package com.lorlabex.home

data class Banner(
    val title: String,
    val imageUrl: String,
    val link: String
)
