/*
 * Shows the user's referral code with a share action, a summary of their referrals and their
 * referral income. Two independent effects load the data. loadReferrals fills referralsList and
 * isLoading, keyed on the agent code. A second effect fetches income, keyed on the user id.
 * referralsList is passed as state to ReferralsTotalRow, while the first three entries are drawn
 * here; View All hands off to onViewAll.
 */
package com.lorlabex.profilesection

import android.content.Intent
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lorlabex.model.UserData
import com.lorlabex.network.ApiClient
import com.lorlabex.network.Referral
import com.lorlabex.network.ReferralIncome

/**
 * The user's referral code with a share button, the referral count with the first three referrals
 * and View All, and the referral income (total and each payout) from getReferralIncome.
 */
@Composable
fun MyReferralsScreen(user: UserData, onBack: () -> Unit, onViewAll: () -> Unit) {
    val context = LocalContext.current
    // Kept as a MutableState object rather than a delegated var because it is passed as state to
    // loadReferrals and ReferralsTotalRow.
    val referralsList = remember { mutableStateOf<List<Referral>>(emptyList()) }
    val isLoading = remember { mutableStateOf(true) }
    var income by remember { mutableStateOf<List<ReferralIncome>>(emptyList()) }

    LaunchedEffect(user.agentCode) { loadReferrals(user.agentCode, referralsList, isLoading) }
    LaunchedEffect(user.userId) {
        // userId is text. A value that is not a number skips the income request, leaving the list
        // empty and the total at zero.
        val id = user.userId.toIntOrNull() ?: return@LaunchedEffect
        // A failed fetch or a missing income field gives an empty list.
        income = fetch({ ApiClient.apiService.getReferralIncome(id) }) { it.income }.orEmpty()
    }

    ProfileSectionPage("My Referrals", onBack) {
        Column(modifier = Modifier.verticalScroll(rememberScrollState()).padding(16.dp)) {
            Card(colors = CardDefaults.cardColors(containerColor = Color(0xFF7E22CE)), modifier = Modifier.fillMaxWidth()) {
                Column(modifier = Modifier.padding(16.dp)) {
                    Text("Your Referral Code", color = Color.White, fontSize = 13.sp)
                    Text(user.agentCode, color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.Bold)
                    Button(
                        onClick = {
                            val send = Intent(Intent.ACTION_SEND).apply {
                                type = "text/plain"
                                // The shared text carries the same agent code shown on the card.
                                putExtra(Intent.EXTRA_TEXT, "Join me as a partner on $APP_NAME with my referral code ${user.agentCode}")
                            }
                            context.startActivity(Intent.createChooser(send, "Share Referral Code"))
                        },
                        colors = ButtonDefaults.buttonColors(containerColor = Color.White)
                    ) {
                        Icon(Icons.Default.Share, contentDescription = null, tint = Color(0xFF7E22CE))
                        Text("  Share Code", color = Color(0xFF7E22CE))
                    }
                }
            }
            Card(modifier = Modifier.fillMaxWidth().padding(vertical = 12.dp), colors = CardDefaults.cardColors(containerColor = Color.White)) {
                ReferralsTotalRow(referralsList)
                // Shows at most three referrals here; a shorter list is drawn as it is.
                referralsList.value.take(3).forEach { ReferralsListItemContent(it) }
                TextButton(onClick = onViewAll, modifier = Modifier.fillMaxWidth()) { Text("View All", color = Color(0xFF7E22CE)) }
            }
            Card(modifier = Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = Color.White)) {
                Column(modifier = Modifier.padding(16.dp)) {
                    Text("Referral Income", color = ProfileGrey, fontSize = 14.sp)
                    // The total is summed on the device from the same payouts listed below it, so
                    // the two always agree.
                    Text(rupees(income.sumOf { it.amount }), color = ProfileGreen, fontSize = 22.sp, fontWeight = FontWeight.Bold)
                    income.forEach {
                        Row(modifier = Modifier.fillMaxWidth().padding(top = 8.dp)) {
                            Column(modifier = Modifier.weight(1f)) {
                                // A payout with no sender name is labelled Referral.
                                Text(it.fromUser ?: "Referral", color = ProfileInk, fontSize = 14.sp)
                                Text(it.createdAt.orEmpty(), color = ProfileGrey, fontSize = 12.sp)
                            }
                            Text("+ " + rupees(it.amount), color = ProfileGreen, fontWeight = FontWeight.Bold)
                        }
                    }
                }
            }
        }
    }
}
