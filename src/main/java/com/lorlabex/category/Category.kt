/*
 * Holds a category's id, name, description, icon and accent colour as one immutable value.
 */
package com.lorlabex.category

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

data class Category(
    val id: String,
    val name: String,
    val description: String,
    val icon: ImageVector,
    val accentColor: Color
)
