/*
 * Builds the profile tab from UserData alone: a header card with the initial, contact details and
 * KYC state, a row of three money figures, and a card of navigation links. kycLabel, shared with
 * the ID card and KYC screens, turns a status string into its label and colour. The ID Card, KYC
 * and Log Out links go through caller callbacks. The other links navigate by route name on
 * navController, so each route string must match a destination in the navigation graph.
 */
package com.lorlabex.profilesection

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ExitToApp
import androidx.compose.material.icons.automirrored.filled.Help
import androidx.compose.material.icons.automirrored.filled.ReceiptLong
import androidx.compose.material.icons.filled.AccountBalance
import androidx.compose.material.icons.filled.Badge
import androidx.compose.material.icons.filled.EmojiEvents
import androidx.compose.material.icons.filled.Group
import androidx.compose.material.icons.filled.Leaderboard
import androidx.compose.material.icons.filled.Policy
import androidx.compose.material.icons.filled.VerifiedUser
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.lorlabex.model.UserData

/** The label and colour shown for a KYC status; unknown values read "Not started". */
internal fun kycLabel(status: String): Pair<String, Color> = when (status.uppercase()) {
    "APPROVED" -> "Verified" to ProfileGreen
    "PENDING" -> "Under review" to Color(0xFFF57C00)
    "REJECTED" -> "Rejected" to ProfileRed
    else -> "Not started" to ProfileGrey
}

/**
 * The profile tab: the user's details, KYC status and wallet figures, then links to the profile
 * routes and Log Out. The KYC button shows until the KYC is approved. Logging out is left to
 * [onLogout].
 */
@Composable
fun ProfileScreen(
    userData: UserData,
    onStartKYC: () -> Unit,
    onLogout: () -> Unit,
    navController: NavHostController,
    onIDCardClick: () -> Unit
) {
    // kycLabel upper-cases the status itself, so approved and APPROVED give the same label.
    val (kycText, kycColor) = kycLabel(userData.kycStatus)
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFFF5F8FC))
            .verticalScroll(rememberScrollState())
            .padding(16.dp)
    ) {
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(containerColor = Color.White)
        ) {
            Column(modifier = Modifier.padding(16.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Box(
                        modifier = Modifier.size(56.dp).clip(CircleShape).background(ProfileBlue),
                        contentAlignment = Alignment.Center
                    ) {
                        // An empty name falls back to a question mark.
                        Text(
                            userData.fullName.firstOrNull()?.uppercase() ?: "?",
                            color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.Bold
                        )
                    }
                    Spacer(modifier = Modifier.width(16.dp))
                    Column {
                        Text(userData.fullName, color = ProfileInk, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                        Text("Agent Code: ${userData.agentCode}", color = ProfileGrey, fontSize = 13.sp)
                    }
                }
                Spacer(modifier = Modifier.height(12.dp))
                Text(userData.email, color = ProfileGrey, fontSize = 14.sp)
                Text(userData.phone, color = ProfileGrey, fontSize = 14.sp)
                Spacer(modifier = Modifier.height(12.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("KYC: ", color = ProfileInk, fontSize = 14.sp, fontWeight = FontWeight.Medium)
                    Text(kycText, color = kycColor, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                }
                // Any status other than approved keeps the button, including pending, though the
                // KYC screen shows only the status for a pending record.
                if (userData.kycStatus.uppercase() != "APPROVED") {
                    Spacer(modifier = Modifier.height(8.dp))
                    Button(
                        onClick = onStartKYC,
                        colors = ButtonDefaults.buttonColors(containerColor = ProfileBlue)
                    ) { Text("Complete KYC") }
                }
            }
        }
        Spacer(modifier = Modifier.height(12.dp))
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Each of the three figures is formatted with rupees, and its card takes an equal
            // share of the row through weight(1f).
            listOf(
                "Wallet" to userData.walletAmount,
                "Earnings" to userData.totalEarnings,
                "Withdrawn" to userData.withdrawn
            ).forEach { (label, amount) ->
                Card(modifier = Modifier.weight(1f), colors = CardDefaults.cardColors(containerColor = Color.White)) {
                    Column(modifier = Modifier.padding(10.dp)) {
                        Text(label, color = ProfileGrey, fontSize = 12.sp)
                        Text(rupees(amount), color = ProfileInk, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                    }
                }
            }
        }
        Spacer(modifier = Modifier.height(12.dp))
        Card(modifier = Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = Color.White)) {
            // These two links use caller callbacks rather than routes.
            ProfileLink(Icons.Default.Badge, "ID Card", onClick = onIDCardClick)
            ProfileLink(Icons.Default.VerifiedUser, "KYC Verification", onClick = onStartKYC)
            // Each route string must name a destination in the navigation graph, because navigate
            // throws for an unknown route.
            listOf(
                Triple(Icons.Default.AccountBalance, "Bank Accounts", "bank_accounts"),
                Triple(Icons.AutoMirrored.Filled.ReceiptLong, "Transaction History", "transaction_history"),
                Triple(Icons.Default.Group, "My Referrals", "my_referrals"),
                Triple(Icons.Default.Leaderboard, "Leaderboard", "leaderboard"),
                Triple(Icons.Default.EmojiEvents, "Partner Tier", "partner_tier"),
                Triple(Icons.AutoMirrored.Filled.Help, "Help & Support", "help_support"),
                Triple(Icons.Default.Policy, "Privacy Policy", "privacy_policy")
            ).forEach { (icon, label, route) ->
                ProfileLink(icon, label) { navController.navigate(route) }
            }
            HorizontalDivider(color = Color(0xFFE0E0E0))
            // Passing ProfileRed as the tint is also what turns this label red in ProfileLink.
            ProfileLink(Icons.AutoMirrored.Filled.ExitToApp, "Log Out", ProfileRed, onLogout)
        }
    }
}

@Composable
private fun ProfileLink(icon: ImageVector, label: String, tint: Color = ProfileBlue, onClick: () -> Unit) {
    // clickable comes before padding, so taps on the padded area also count as clicks.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(icon, contentDescription = null, tint = tint, modifier = Modifier.size(22.dp))
        Spacer(modifier = Modifier.width(16.dp))
        // The text turns red only when the tint equals ProfileRed; any other tint keeps the ink
        // colour.
        Text(label, color = if (tint == ProfileRed) ProfileRed else ProfileInk, fontSize = 15.sp)
    }
}
