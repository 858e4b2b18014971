/*
 * Pairs a title, vector icon and Compose color with a category id string.
 */
package com.lorlabex.home

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

data class QuickAction(
    val title: String,
    val icon: ImageVector,
    val color: Color,
    val categoryId: String
)
