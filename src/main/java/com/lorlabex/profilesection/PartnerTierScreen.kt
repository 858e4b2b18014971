/*
 * Works out the partner's tier by comparing totalEarnings with PARTNER_TIERS, and shows it with
 * progress toward the next threshold. Below that it lists every tier, with the current one
 * highlighted. Everything is computed during composition from UserData; nothing is loaded.
 */
package com.lorlabex.profilesection

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lorlabex.model.UserData

/** The partner tiers and the total earnings (₹) each one starts at, lowest first. */
internal val PARTNER_TIERS = listOf(
    "Bronze" to 0.0,
    "Silver" to 10_000.0,
    "Gold" to 50_000.0,
    "Platinum" to 100_000.0
)

/**
 * The user's tier from their total earnings, the progress to the next tier and the list of all
 * tiers. A partner reaches a tier once earnings equal its threshold.
 */
@Composable
fun PartnerTierScreen(user: UserData, onBack: () -> Unit) {
    val earnings = user.totalEarnings
    // The thresholds must stay in ascending order for indexOfLast to find the highest one reached.
    // For example, 25,000 gives Silver (index 1) and exactly 50,000 gives Gold. indexOfLast
    // returns -1 when none match, as with negative earnings, and coerceAtLeast turns that into
    // Bronze.
    val level = PARTNER_TIERS.indexOfLast { earnings >= it.second }.coerceAtLeast(0)
    val (tier, start) = PARTNER_TIERS[level]
    // Null at the top tier, which switches the card to the highest-tier text.
    val next = PARTNER_TIERS.getOrNull(level + 1)

    ProfileSectionPage("Partner Tier", onBack) {
        Column(modifier = Modifier.verticalScroll(rememberScrollState()).padding(16.dp)) {
            Card(modifier = Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = ProfileInk)) {
                Column(modifier = Modifier.padding(20.dp)) {
                    Text("Current Tier", color = Color.White, fontSize = 13.sp)
                    Text("$tier Partner", color = Color(0xFFF5A623), fontSize = 26.sp, fontWeight = FontWeight.Bold)
                    Text("Total earnings ${rupees(earnings)}", color = Color.White, fontSize = 14.sp)
                    Spacer(modifier = Modifier.height(12.dp))
                    if (next != null) {
                        // The fraction of the way from this tier's start to the next tier. For
                        // 25,000 in Silver: (25,000 - 10,000) / (50,000 - 10,000) = 0.375.
                        LinearProgressIndicator(
                            progress = { ((earnings - start) / (next.second - start)).toFloat() },
                            modifier = Modifier.fillMaxWidth(),
                            color = Color(0xFFF5A623)
                        )
                        // The same 25,000 earner reads "25,000 more to reach Gold".
                        Text("${rupees(next.second - earnings)} more to reach ${next.first}", color = Color.White, fontSize = 13.sp)
                    } else {
                        Text("You are at the highest tier", color = Color.White, fontSize = 13.sp)
                    }
                }
            }
            Spacer(modifier = Modifier.height(12.dp))
            // The card whose index equals level marks the current tier.
            PARTNER_TIERS.forEachIndexed { i, (name, from) ->
                Card(
                    modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
                    colors = CardDefaults.cardColors(containerColor = if (i == level) Color(0xFFFFF8E1) else Color.White)
                ) {
                    Row(modifier = Modifier.padding(14.dp)) {
                        Text(name, color = ProfileInk, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                        Text("from ${rupees(from)}", color = ProfileGrey, fontSize = 13.sp)
                    }
                }
            }
        }
    }
}
