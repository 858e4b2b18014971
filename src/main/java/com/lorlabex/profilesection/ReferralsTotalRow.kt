/*
 * Renders a summary row for a referral list: a circular tinted badge holding a group icon, a fixed
 * gap, then a label stacked above the count. The count is read from the MutableState's value
 * during composition, so putting a new list into that state recomposes the row with the new size.
 */
package com.lorlabex.profilesection

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Group
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lorlabex.network.Referral

/**
 * Declared on ColumnScope, so it can only be called inside a Column's content, though the body
 * uses no ColumnScope-specific modifier.
 */
@Composable
fun ColumnScope.ReferralsTotalRow(referralsList: MutableState<List<Referral>>) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {

        // Clip comes before background so the fill is painted inside the circle; with the order
        // swapped the 52dp background would show as a square.
        Box(
            modifier = Modifier
                .size(52.dp)
                .clip(CircleShape)
                .background(Color(0xFFE9D5FF)),
            contentAlignment = Alignment.Center
        ) {
            // A null contentDescription makes accessibility services skip the icon, leaving the
            // text beside it to carry the meaning.
            Icon(
                imageVector = Icons.Default.Group,
                contentDescription = null,
                modifier = Modifier.size(28.dp),
                tint = Color(0xFF7E22CE)
            )
        }

        // The row's Start arrangement adds no spacing, so this spacer alone sets the gap between
        // the badge and the text.
        Spacer(modifier = Modifier.width(16.dp))

        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = "Total Referrals",
                color = Color(0xFF6B7280),
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium
            )
            // The count is the list size, with duplicates included: three referrals show "3
            // users", and an empty list shows "0 users".
            Text(
                text = "${referralsList.value.size} users",
                color = Color(0xFF0F172A),
                fontSize = 22.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }
}
