/*
 * Loads the current user's leads once when the screen enters composition, and keeps them, a
 * loading flag and an error text in remembered state. The effect writes those three values and the
 * layout reads them. The layout is a header with the count and a chat button, then LeadListState,
 * which chooses between loading, error, empty and the list of LeadCard rows. Each card shows its
 * status through LeadStatusChip, whose colour comes from leadStatusColor; both are internal and so
 * visible across the module. Taps leave only through the two callbacks, and the screen itself
 * never navigates.
 */
package com.lorlabex.lead

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Chat
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lorlabex.auth.SessionManager
import com.lorlabex.network.ApiClient

/**
 * The Leads tab: the logged-in user's leads from get_leads.php, in the server's order, each with
 * its status. Tapping a lead calls onLeadClick with it; the chat icon calls onChatClick. The list
 * loads each time the tab is shown.
 */
@Composable
fun LeadsDashboardScreen(onLeadClick: (Lead) -> Unit, onChatClick: () -> Unit) {
    val context = LocalContext.current
    // Read once and remembered, so the id stays fixed while the screen is composed, and the load
    // below keys on it.
    val userId = remember { SessionManager(context).getUserId() }
    var leads by remember { mutableStateOf<List<Lead>>(emptyList()) }
    // Starts true so that the first frame already shows the loading state rather than the empty
    // message.
    var isLoading by remember { mutableStateOf(true) }
    var errorMessage by remember { mutableStateOf<String?>(null) }

    // The key never changes here, so the effect runs once each time the screen enters composition;
    // leaving composition cancels a request still in flight.
    LaunchedEffect(userId) {
        try {
            val response = ApiClient.apiService.getLeads(userId)
            val body = response.body()
            // Both checks must pass: an HTTP 200 whose body has status false, or a missing body,
            // counts as a failure just like an error code.
            if (response.isSuccessful && body?.status == true) {
                // A null leads array becomes an empty list, which is shown as the empty message
                // rather than as an error.
                leads = body.leads.orEmpty().map { it.toLead() }
            } else {
                errorMessage = "Could not load your leads"
            }
        } catch (e: Exception) {
            // An exception with no message yields the text "Error: null".
            errorMessage = "Error: ${e.message}"
        } finally {
            // Runs on success, failure and exception alike, so the loading state always ends.
            isLoading = false
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFFF8FAFF))
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Weight 1f gives the titles all the width the icon does not use, which keeps the chat
            // button at the right edge.
            Column(modifier = Modifier.weight(1f)) {
                Text("My Leads", color = Color(0xFF1A1A2E), fontWeight = FontWeight.Bold, fontSize = 20.sp)
                // Reads the list size directly, so it shows "0 leads" while loading and after an
                // error.
                Text("${leads.size} leads", color = Color.Gray, fontSize = 12.sp)
            }
            IconButton(onClick = onChatClick) {
                Icon(Icons.AutoMirrored.Filled.Chat, contentDescription = "Lead Messages", tint = Color(0xFF3B6EF8))
            }
        }

        // Passes loading, error and emptiness to LeadListState together with the empty text; the
        // LazyColumn is its trailing content.
        LeadListState(isLoading, errorMessage, leads.isEmpty(), "No leads yet. Share a product to add your first lead.") {
            LazyColumn(
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Keys rows by lead id so they keep their identity across recompositions;
                // LazyColumn rejects two items with the same key, so ids must be unique.
                items(leads, key = { it.id }) { lead ->
                    LeadCard(lead, onClick = { onLeadClick(lead) })
                }
            }
        }
    }
}

/** One lead of the dashboard: product, customer, date and the status chip. */
@Composable
private fun LeadCard(lead: Lead, onClick: () -> Unit) {
    // The text column takes weight 1f so that a long product name wraps instead of pushing the
    // chip out of the card.
    LeadRowCard(onClick) {
        Column(modifier = Modifier.weight(1f)) {
            Text(lead.productName, color = Color(0xFF1A1A2E), fontWeight = FontWeight.Bold, fontSize = 15.sp)
            Spacer(Modifier.height(2.dp))
            Text(lead.fullName, color = Color.DarkGray, fontSize = 13.sp)
            // The date line appears only when createdAtStr is non-null.
            lead.createdAtStr?.let { Text(it, color = Color.Gray, fontSize = 11.sp) }
        }
        Spacer(Modifier.width(8.dp))
        LeadStatusChip(lead.status)
    }
}

/** The status in its colour (see [leadStatusColor]), first letter capitalised. */
@Composable
internal fun LeadStatusChip(status: String) {
    // One colour serves both the text and, at 12% alpha, the rounded background behind it.
    val color = leadStatusColor(status)
    Text(
        text = status.replaceFirstChar { it.uppercase() },
        color = color,
        fontWeight = FontWeight.Bold,
        fontSize = 11.sp,
        modifier = Modifier
            .background(color.copy(alpha = 0.12f), RoundedCornerShape(12.dp))
            .padding(horizontal = 10.dp, vertical = 4.dp)
    )
}

/** Green for approved or completed, red for rejected, orange for pending, blue for anything else. */
internal fun leadStatusColor(status: String): Color = when (status.lowercase()) {
    "approved", "completed" -> Color(0xFF4CAF50)
    "rejected" -> Color(0xFFE53935)
    "pending" -> Color(0xFFFF9800)
    else -> Color(0xFF3B6EF8)
}
