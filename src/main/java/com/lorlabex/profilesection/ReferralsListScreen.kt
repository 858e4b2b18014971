package com.lorlabex.profilesection

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lorlabex.model.UserData
import com.lorlabex.network.ApiClient
import com.lorlabex.network.Referral

/** Fills [referralsList] with the partners who signed up with [agentCode]; a failed call leaves it empty. */
internal suspend fun loadReferrals(agentCode: String, referralsList: MutableState<List<Referral>>, isLoading: MutableState<Boolean>) {
    isLoading.value = true
    referralsList.value = fetch({ ApiClient.apiService.getMyReferrals(agentCode) }) { it.referrals }.orEmpty()
    isLoading.value = false
}

/** Every partner referred with the user's agent code: the total, then the table. */
@Composable
fun ReferralsListScreen(user: UserData, onBack: () -> Unit) {
    val referralsList = remember { mutableStateOf<List<Referral>>(emptyList()) }
    val isLoading = remember { mutableStateOf(true) }
    LaunchedEffect(user.agentCode) { loadReferrals(user.agentCode, referralsList, isLoading) }

    ProfileSectionPage("My Referrals", onBack) {
        Card(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            colors = CardDefaults.cardColors(containerColor = Color.White)
        ) { ReferralsTotalRow(referralsList) }
        Card(
            modifier = Modifier.fillMaxWidth().weight(1f).padding(horizontal = 16.dp).padding(bottom = 16.dp),
            colors = CardDefaults.cardColors(containerColor = Color.White)
        ) { ReferralsListColumnContent(isLoading, referralsList)(this) }
    }
}

/** One table row, weighted 1.3 : 1.2 : 1.0 like the header: name, agent code, total earning. */
@Composable
internal fun ReferralsListItemContent(referral: Referral) {
    Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 10.dp, vertical = 12.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(referral.fullName.orEmpty(), fontSize = 14.sp, fontWeight = FontWeight.Medium, color = Color(0xFF0F172A), modifier = Modifier.weight(1.3f))
        Text(referral.agentCode.orEmpty(), fontSize = 13.sp, color = Color(0xFF475569), modifier = Modifier.weight(1.2f))
        Text(
            rupees(referral.totalEarnings ?: 0.0), fontSize = 13.sp, fontWeight = FontWeight.Bold,
            color = ProfileGreen, textAlign = TextAlign.End, modifier = Modifier.weight(1.0f)
        )
    }
    HorizontalDivider(color = Color(0xFFF1F5F9))
}
