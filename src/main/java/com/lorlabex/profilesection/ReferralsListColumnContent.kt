/*
 * Renders the body of a referrals card from two observable states that the caller supplies: a
 * loading flag and the list of referrals. Each call reads both states and draws a fixed
 * three-column header. It then fills the remaining height with one of three things: a progress
 * spinner, an empty-list message, or a lazily built list whose rows come from
 * ReferralsListItemContent. The states are read inside composition, so when their owner writes to
 * either one, this content recomposes and shows the matching branch.
 */
package com.lorlabex.profilesection

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lorlabex.network.Referral

// Card content of the referrals screen: header row, then a loader, an empty message or the list.
internal class ReferralsListColumnContent(
    private val isLoading: MutableState<Boolean>,
    private val referralsList: MutableState<List<Referral>>
) {
    /**
     * Callers invoke the instance like a function from the card's composable; the states live in
     * the class, so the caller changes what is shown by writing to them rather than by passing new
     * arguments.
     */
    @Composable
    operator fun invoke(
        cardScope: ColumnScope
    ) {
        // These delegated reads register this composable as a reader, so any change to
        // isLoading.value or referralsList.value triggers recomposition here.
        val currentIsLoading by isLoading
        val currentReferralsList by referralsList

        Column(
            modifier = Modifier.fillMaxSize().padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Header row
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(androidx.compose.ui.graphics.Color(0xFFF1F5F9), RoundedCornerShape(8.dp))
                    .padding(10.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Weights 1.3, 1.2 and 1.0 split the row width in proportion: out of a 3.5 total,
                // Username gets about 37%, Agent Code about 34% and Total Earning about 29%.
                Text(
                    text = "Username",
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                    color = androidx.compose.ui.graphics.Color(0xFF475569),
                    modifier = Modifier.weight(1.3f)
                )
                Text(
                    text = "Agent Code",
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                    color = androidx.compose.ui.graphics.Color(0xFF475569),
                    modifier = Modifier.weight(1.2f)
                )
                Text(
                    text = "Total Earning",
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                    color = androidx.compose.ui.graphics.Color(0xFF475569),
                    textAlign = TextAlign.End,
                    modifier = Modifier.weight(1.0f)
                )
            }

            Spacer(modifier = Modifier.height(8.dp))

            // Loading is checked before emptiness, so neither the empty message nor the rows of an
            // older list appear while a load is in progress.
            if (currentIsLoading) {
                // weight(1f) gives each branch all the height left after the header and spacer,
                // which centers the spinner and the message in the card's free space.
                Box(
                    modifier = Modifier.fillMaxWidth().weight(1f),
                    contentAlignment = Alignment.Center
                ) {
                    CircularProgressIndicator(color = androidx.compose.ui.graphics.Color(0xFF7E22CE))
                }
            } else if (currentReferralsList.isEmpty()) {
                Box(
                    modifier = Modifier.fillMaxWidth().weight(1f),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = "No referrals found yet.\nShare your referral code to start earning!",
                        color = androidx.compose.ui.graphics.Color(0xFF94A3B8),
                        fontSize = 14.sp,
                        textAlign = TextAlign.Center
                    )
                }
            } else {
                LazyColumn(modifier = Modifier.fillMaxWidth().weight(1f)) {
                    // Rows are composed lazily in list order, one per Referral, only as they
                    // scroll into view.
                    items(currentReferralsList) { referral ->
                        ReferralsListItemContent(referral)
                    }
                }
            }
        }
    }
}
