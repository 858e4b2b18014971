package com.lorlabex.profilesection

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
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
 * The user's wallet transactions from getTransactions, in the server's order. A withdrawal shows
 * as a red debit, every other type as a green credit.
 */
@Composable
fun TransactionHistoryScreen(onBack: () -> Unit) {
    val userId = rememberUserId()
    val (isLoading, list) = rememberLoadedList(userId) {
        fetch({ ApiClient.apiService.getTransactions(userId) }) { body ->
            body.transactions.takeIf { body.status }?.map {
                TxRecord(it.id, it.type, it.amount, it.productName.orEmpty(), it.status, it.createdAt)
            }
        }
    }

    ProfileSectionPage("Transaction History", onBack) {
        ListStatus(isLoading, list, "Could not load your transactions", "No transactions yet")
        if (isLoading || list.isNullOrEmpty()) return@ProfileSectionPage
        LazyColumn(modifier = Modifier.padding(16.dp)) {
            items(list) { tx ->
                val debit = tx.type.equals("withdrawal", ignoreCase = true)
                Card(
                    modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
                    colors = CardDefaults.cardColors(containerColor = Color.White)
                ) {
                    Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                        Column(modifier = Modifier.weight(1f)) {
                            Text(
                                tx.productName.ifBlank { tx.type.replaceFirstChar { it.uppercase() } },
                                color = ProfileInk, fontWeight = FontWeight.Bold
                            )
                            Text("${tx.type.uppercase()} · ${tx.status.uppercase()}", color = ProfileGrey, fontSize = 12.sp)
                            Text(tx.createdAt, color = ProfileGrey, fontSize = 12.sp)
                        }
                        Text(
                            (if (debit) "- " else "+ ") + rupees(tx.amount),
                            color = if (debit) ProfileRed else ProfileGreen,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
            }
        }
    }
}
