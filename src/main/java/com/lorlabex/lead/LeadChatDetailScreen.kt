package com.lorlabex.lead

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.rememberAsyncImagePainter
import com.lorlabex.auth.SessionManager
import com.lorlabex.network.ApiLeadMessage

/**
 * The chat on one lead: its messages from get_lead_messages.php (which marks the team's messages
 * read), the user's on the right in blue, the team's on the left in white, each with its image.
 * The bottom bar is ChatInputBar; a picked image shows above it until it is sent or removed.
 */
@Composable
fun LeadChatDetailScreen(leadId: String, productName: String, onBack: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val userId = remember { SessionManager(context).getUserId() }
    val listState = rememberLazyListState()
    val messages = remember { mutableStateOf<List<ApiLeadMessage>>(emptyList()) }
    val inputText = remember { mutableStateOf("") }
    val selectedImageUri = remember { mutableStateOf<Uri?>(null) }
    val isSending = remember { mutableStateOf(false) }
    var isLoading by remember { mutableStateOf(true) }
    var loadFailed by remember { mutableStateOf(false) }
    val galleryLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) selectedImageUri.value = uri
    }

    LaunchedEffect(leadId) {
        val loaded = fetchLeadMessages(leadId)
        loadFailed = loaded == null
        messages.value = loaded.orEmpty()
        isLoading = false
        if (messages.value.isNotEmpty()) listState.scrollToItem(messages.value.lastIndex)
    }

    Scaffold(
        topBar = { LeadTopBar(productName.ifBlank { "Lead Chat" }, "Lead #$leadId", onBack) },
        bottomBar = {
            Column(modifier = Modifier.background(Color.White)) {
                selectedImageUri.value?.let { uri ->
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(start = 16.dp, end = 4.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = getFileName(context, uri) ?: "Image selected",
                            color = Color.DarkGray,
                            fontSize = 12.sp,
                            maxLines = 1,
                            modifier = Modifier.weight(1f)
                        )
                        IconButton(onClick = { selectedImageUri.value = null }) {
                            Icon(Icons.Default.Close, contentDescription = "Remove Image", tint = Color.Gray)
                        }
                    }
                }
                ChatInputBar(
                    galleryLauncher, scope, leadId, userId, context, listState,
                    inputText, selectedImageUri, isSending, messages
                )()
            }
        },
        containerColor = Color(0xFFF8FAFF)
    ) { paddingValues ->
        Box(modifier = Modifier.padding(paddingValues)) {
            LeadListState(
                isLoading,
                if (loadFailed) "Could not load the messages" else null,
                messages.value.isEmpty(),
                "No messages yet. Ask the team about this lead."
            ) {
                LazyColumn(
                    state = listState,
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(12.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    items(messages.value, key = { it.id }) { message ->
                        MessageBubble(message, isMine = message.senderType == "user")
                    }
                }
            }
        }
    }
}

/** One message: its image, its text and its time, in a bubble on the sender's side. */
@Composable
private fun MessageBubble(message: ApiLeadMessage, isMine: Boolean) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = if (isMine) Arrangement.End else Arrangement.Start
    ) {
        Column(
            modifier = Modifier
                .widthIn(max = 260.dp)
                .background(if (isMine) Color(0xFF3B6EF8) else Color.White, RoundedCornerShape(16.dp))
                .padding(10.dp)
        ) {
            if (!message.imageUrl.isNullOrBlank()) {
                Image(
                    painter = rememberAsyncImagePainter(message.imageUrl),
                    contentDescription = "Message Image",
                    contentScale = ContentScale.Crop,
                    modifier = Modifier
                        .size(180.dp)
                        .clip(RoundedCornerShape(12.dp))
                )
                Spacer(Modifier.height(6.dp))
            }
            if (!message.message.isNullOrBlank()) {
                Text(message.message, color = if (isMine) Color.White else Color(0xFF1A1A2E), fontSize = 14.sp)
            }
            message.createdAt?.let {
                Text(it, color = if (isMine) Color.White.copy(alpha = 0.7f) else Color.Gray, fontSize = 10.sp)
            }
        }
    }
}
