/*
 * Lays the categories out in rows of two: the list is split into pairs, and each pair becomes a
 * Row of equally weighted cards. A lone last card is held to half the width by a filler. No state
 * is kept here. Each tap only passes that card's id outward, and an empty list draws nothing.
 */
package com.lorlabex.bankData

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.lorlabex.category.Category

/**
 * The other categories two to a row, each with its icon on its accent colour. It is a plain
 * column, not a lazy grid, because it sits inside the bank list's LazyColumn. A tap hands the
 * category's id to onCategoryClick; an odd last category keeps half the row.
 */
@Composable
fun OtherCategoriesGrid(otherCategories: List<Category>, onCategoryClick: (String) -> Unit) {
    // Rows are 10dp apart vertically, matching the 10dp gap between the two cards in a row.
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // chunked(2) turns five categories into the rows [1,2], [3,4] and [5].
        otherCategories.chunked(2).forEach { row ->
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                row.forEach { category ->
                    Card(
                        onClick = { onCategoryClick(category.id) },
                        modifier = Modifier.weight(1f),
                        shape = RoundedCornerShape(12.dp),
                        colors = CardDefaults.cardColors(containerColor = Color.White)
                    ) {
                        Row(modifier = Modifier.padding(10.dp), verticalAlignment = Alignment.CenterVertically) {
                            Box(
                                modifier = Modifier
                                    .size(32.dp)
                                    .clip(RoundedCornerShape(8.dp))
                                    .background(category.accentColor.copy(alpha = 0.12f)),
                                contentAlignment = Alignment.Center
                            ) {
                                Icon(category.icon, contentDescription = null, modifier = Modifier.size(18.dp), tint = category.accentColor)
                            }
                            Spacer(Modifier.width(8.dp))
                            // Names wrap to at most two lines and end in an ellipsis, so cards in
                            // the same row can differ in height.
                            Text(
                                text = category.name,
                                color = Color(0xFF2C3E50),
                                fontSize = 12.sp,
                                fontWeight = FontWeight.SemiBold,
                                maxLines = 2,
                                overflow = TextOverflow.Ellipsis
                            )
                        }
                    }
                }
                // The filler takes the empty half with the same weight, so a single card is half
                // the row wide instead of the full width.
                if (row.size == 1) Spacer(Modifier.weight(1f))
            }
        }
    }
}
