/*
 * Loads the all-time leaderboard through rememberLoadedList and shows each partner as a ranked
 * card. A response whose status is false gives a null list rather than an empty one, so ListStatus
 * can tell a failed load from an empty board. Rank is just the position in the server's list, and
 * the top three cards get a pale yellow background.
 */
package com.lorlabex.profilesection

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lorlabex.network.ApiClient

/**
 * The all-time leaderboard from getLeaderboard, ranked in the server's order. Earnings arrive as
 * text and are shown as rupees when they parse.
 */
@Composable
fun LeaderboardScreen(onBack: () -> Unit) {
    val (isLoading, list) = rememberLoadedList(Unit) {
        // A successful body with no leaderboard field becomes an empty list through orEmpty.
        fetch({ ApiClient.apiService.getLeaderboard(type = "all_time") }) { body ->
            body.leaderboard.orEmpty().takeIf { body.status }
        }
    }

    ProfileSectionPage("Leaderboard", onBack) {
        ListStatus(isLoading, list, "Could not load the leaderboard", "No partners on the leaderboard yet")
        // The list is drawn only once it has loaded and is non-empty; the other states are left to
        // ListStatus above.
        if (isLoading || list.isNullOrEmpty()) return@ProfileSectionPage
        LazyColumn(modifier = Modifier.padding(16.dp)) {
            // index starts at 0, so the first entry reads #1 and indexes 0 to 2 are highlighted.
            itemsIndexed(list) { index, leader ->
                Card(
                    modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
                    colors = CardDefaults.cardColors(containerColor = if (index < 3) Color(0xFFFFF8E1) else Color.White)
                ) {
                    Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                        Text("#${index + 1}", color = ProfileBlue, fontSize = 18.sp, fontWeight = FontWeight.Bold, modifier = Modifier.width(48.dp))
                        Column(modifier = Modifier.weight(1f)) {
                            Text(leader.name.orEmpty(), color = ProfileInk, fontWeight = FontWeight.Bold)
                            // A missing agent code or badge is dropped. One value alone shows
                            // without a separator, and both missing show an empty line.
                            Text(
                                listOfNotNull(leader.agentCode, leader.badge).joinToString(" · "),
                                color = ProfileGrey, fontSize = 12.sp
                            )
                        }
                        // Earnings such as 1250.5 are formatted with rupees. Text that is not a
                        // number is shown as sent, and a null shows nothing.
                        Text(
                            leader.earnings?.toDoubleOrNull()?.let(::rupees) ?: leader.earnings.orEmpty(),
                            color = ProfileGreen, fontWeight = FontWeight.Bold
                        )
                    }
                }
            }
        }
    }
}
