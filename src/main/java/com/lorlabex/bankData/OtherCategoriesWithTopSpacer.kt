/*
 * Draws the same divider, heading and category grid section as a lazy list item. It adds 8dp of
 * space above the divider to set it apart from the content before it.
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
 * Other Categories section with top spacer
 */
class OtherCategoriesWithTopSpacer(
    private val otherCategories: List<Category>,
    private val onCategoryClick: (String) -> Unit
) {
    
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // This leading gap is the only layout difference from OtherCategoriesItem.
        Spacer(Modifier.height(8.dp))
        HorizontalDivider(color = Color(0xFFE0E0E0))
        
        Spacer(Modifier.height(16.dp))
        
        Text(
            text = "Browse Other Categories",
            color = Color(0xFF2C3E50),
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold
        )
        
        Spacer(Modifier.height(12.dp))
        
        // Category clicks pass through to the grid unchanged.
        OtherCategoriesGrid(otherCategories, onCategoryClick)
        
        Spacer(Modifier.height(8.dp))
    }
}
