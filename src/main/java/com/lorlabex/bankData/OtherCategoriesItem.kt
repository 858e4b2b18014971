/*
 * Draws a divider, a heading and a grid of the remaining categories as one lazy list item. Each
 * category click is forwarded as a String to the given callback.
 */
package com.lorlabex.bankData

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.lorlabex.category.Category

/**
 * Other Categories section with HorizontalDivider
 */
class OtherCategoriesItem(
    private val otherCategories: List<Category>,
    private val onCategoryClick: (String) -> Unit
) {
    
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        HorizontalDivider(color = Color(0xFFE0E0E0))
        
        Spacer(Modifier.height(16.dp))
        
        Text(
            text = "Browse Other Categories",
            color = Color(0xFF2C3E50),
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold
        )
        
        Spacer(Modifier.height(12.dp))
        
        // The grid gets the list and the callback unchanged. The spacing is fixed here: 16dp
        // before the heading, 12dp before the grid and 8dp after it.
        OtherCategoriesGrid(otherCategories, onCategoryClick)
        
        Spacer(Modifier.height(8.dp))
    }
}
