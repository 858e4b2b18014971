/*
 * Renders a centered icon, a title and a hint as one lazy list item when there are no products to
 * show. The wording depends on the shared search and filter states. With an empty query and the
 * filter at "ALL", it says the category's products are coming. Otherwise it suggests clearing the
 * search or filter. Both texts read the same states, so they switch together when either state
 * changes.
 */
package com.lorlabex.bankData

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Empty state display
 */
class EmptyStateItem(
    private val categoryName: String,
    private val searchQuery: MutableState<String>,
    private val selectedFilter: MutableState<String>
) {
    
    /**
     * Reads both mutable states during composition, so a change to either one recomposes this
     * item.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Icon(
                imageVector = Icons.Filled.Info,
                contentDescription = null,
                modifier = Modifier.size(56.dp),
                tint = Color.Gray
            )
            
            Spacer(Modifier.height(12.dp))
            
            // Example: query "" with filter "ALL" gives "Coming Soon!", while query "atm" or any
            // filter other than "ALL" gives "No Matching Products".
            Text(
                text = if (searchQuery.value.isEmpty() && selectedFilter.value == "ALL") {
                    "Coming Soon!"
                } else {
                    "No Matching Products"
                },
                color = Color(0xFF2C3E50),
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold
            )
            
            Spacer(Modifier.height(6.dp))
            
            // Uses the same condition as the title, so the title and hint always match. The
            // category name appears only in the first case.
            Text(
                text = if (searchQuery.value.isEmpty() && selectedFilter.value == "ALL") {
                    "Products for $categoryName will be added soon"
                } else {
                    "Try clearing your search or filter"
                },
                color = Color.Gray,
                fontSize = 14.sp,
                textAlign = TextAlign.Center
            )
        }
    }
}
