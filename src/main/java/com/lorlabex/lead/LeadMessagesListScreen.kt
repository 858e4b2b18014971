package com.lorlabex.lead

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Chat
import androidx.compose.material3.Badge
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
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
import com.lorlabex.network.UnreadLeadItem

/**
 * The lead chats of the logged-in user from get_unread_lead_messages_count.php: each lead's last
 * message and unread count, and the total unread in the title bar. Tapping a chat calls
 * onOpenChat with its lead id and product name. The list loads each time the screen is shown, so
 * counts are fresh after a chat was read.
 */
@Composable
fun LeadMessagesListScreen(onBack: () -> Unit, onOpenChat: (String, String) -> Unit) {
    val context = LocalContext.current
    val userId = remember { SessionManager(context).getUserId() }
    var chats by remember { mutableStateOf<List<UnreadLeadItem>>(emptyList()) }
    var totalUnread by remember { mutableIntStateOf(0) }
    var isLoading by remember { mutableStateOf(true) }
    var errorMessage by remember { mutableStateOf<String?>(null) }

    LaunchedEffect(userId) {
        try {
            val response = ApiClient.apiService.getUnreadLeadMessagesCount(userId = userId.toString())
            val body = response.body()
            if (response.isSuccessful && body?.status == true) {
                chats = body.unreadLeads.orEmpty()
                totalUnread = body.totalUnreadCount
            } else {
                errorMessage = "Could not load your chats"
            }
        } catch (e: Exception) {
            errorMessage = "Error: ${e.message}"
        } finally {
            isLoading = false
        }
    }

    Scaffold(
        topBar = { LeadTopBar("Lead Messages", if (totalUnread > 0) "$totalUnread unread" else null, onBack) },
        containerColor = Color(0xFFF8FAFF)
    ) { paddingValues ->
        Box(modifier = Modifier.padding(paddingValues)) {
            LeadListState(isLoading, errorMessage, chats.isEmpty(), "No chats yet") {
                LazyColumn(
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    items(chats, key = { it.leadId }) { chat ->
                        LeadChatRow(chat, onClick = { onOpenChat(chat.leadId, chat.productName.orEmpty()) })
                    }
                }
            }
        }
    }
}

/** One chat: product, category, last message and time, and a badge while messages are unread. */
@Composable
private fun LeadChatRow(chat: UnreadLeadItem, onClick: () -> Unit) {
    LeadRowCard(onClick) {
        Icon(Icons.AutoMirrored.Filled.Chat, contentDescription = null, tint = Color(0xFF3B6EF8))
        Spacer(Modifier.width(12.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text(chat.productName.orEmpty(), color = Color(0xFF1A1A2E), fontWeight = FontWeight.Bold, fontSize = 14.sp)
            chat.category?.let { Text(it, color = Color.Gray, fontSize = 11.sp) }
            Spacer(Modifier.height(2.dp))
            Text(chat.lastMessage ?: "No messages yet", color = Color.DarkGray, fontSize = 12.sp, maxLines = 1)
        }
        Column(horizontalAlignment = Alignment.End) {
            chat.lastMessageTime?.let { Text(it, color = Color.Gray, fontSize = 10.sp) }
            if (chat.unreadCount > 0) {
                Spacer(Modifier.height(4.dp))
                Badge(containerColor = Color(0xFF3B6EF8)) { Text("${chat.unreadCount}", color = Color.White) }
            }
        }
    }
}
