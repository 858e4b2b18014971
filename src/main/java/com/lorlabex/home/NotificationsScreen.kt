package com.lorlabex.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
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
import com.lorlabex.network.ApiNotification
import kotlinx.coroutines.launch

/**
 * The logged-in user's notifications (get_notifications.php), unread ones tinted with a dot. A tap
 * on an unread one marks it read, "Mark all read" marks them all; each change reloads the list, so
 * it always shows the server's state.
 */
@Composable
fun NotificationsScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    val userId = remember { SessionManager(context).getUserId() }
    val scope = rememberCoroutineScope()
    var notifications by remember { mutableStateOf<List<ApiNotification>>(emptyList()) }
    var isLoading by remember { mutableStateOf(true) }
    var errorMessage by remember { mutableStateOf("") }

    val load: suspend () -> Unit = {
        try {
            val response = ApiClient.apiService.getNotifications(userId)
            if (response.isSuccessful) {
                notifications = response.body() ?: emptyList()
                errorMessage = ""
            } else {
                errorMessage = "Failed to load notifications"
            }
        } catch (e: Exception) {
            errorMessage = "Failed to load notifications: ${e.message}"
        }
        isLoading = false
    }
    LaunchedEffect(userId) { load() }

    Column(modifier = Modifier.fillMaxSize().background(Color(0xFFF5F5F5))) {
        ScreenTopBar("Notifications", onBack) {
            if (notifications.any { !it.isRead }) {
                TextButton(onClick = {
                    scope.launch {
                        // A failed call leaves the list as the reload finds it on the server.
                        runCatching { ApiClient.apiService.markAllNotificationsRead(userId) }
                        load()
                    }
                }) {
                    Text("Mark all read", color = Color(0xFF0B46C7))
                }
            }
        }
        when {
            isLoading -> Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = Color(0xFF0B46C7))
            }
            errorMessage.isNotEmpty() -> CenteredNote(errorMessage, Color.Red)
            notifications.isEmpty() -> CenteredNote("No notifications yet", Color.Gray)
            else -> LazyColumn(
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                items(notifications, key = { it.id }) { notification ->
                    NotificationCard(notification, onClick = {
                        // The server takes a numeric id; an unread one with another id stays unread.
                        val id = notification.id.toIntOrNull()
                        if (!notification.isRead && id != null) {
                            scope.launch {
                                runCatching { ApiClient.apiService.markNotificationRead(id) }
                                load()
                            }
                        }
                    })
                }
            }
        }
    }
}

@Composable
internal fun CenteredNote(text: String, color: Color) {
    Box(modifier = Modifier.fillMaxSize().padding(24.dp), contentAlignment = Alignment.Center) {
        Text(text = text, color = color, fontSize = 14.sp)
    }
}

@Composable
private fun NotificationCard(notification: ApiNotification, onClick: () -> Unit) {
    val unread = !notification.isRead
    Card(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = if (unread) Color(0xFFE3F2FD) else Color.White)
    ) {
        Row(modifier = Modifier.padding(16.dp)) {
            Box(
                modifier = Modifier
                    .padding(top = 6.dp)
                    .size(8.dp)
                    .background(if (unread) Color(0xFF0B46C7) else Color.Transparent, CircleShape)
            )
            Spacer(modifier = Modifier.width(10.dp))
            Column {
                Text(
                    text = notification.title,
                    color = Color(0xFF2C3E50),
                    fontSize = 15.sp,
                    fontWeight = if (unread) FontWeight.Bold else FontWeight.Normal
                )
                Spacer(modifier = Modifier.height(4.dp))
                Text(text = notification.message, color = Color(0xFF546E7A), fontSize = 13.sp)
                notification.createdAt?.let {
                    Spacer(modifier = Modifier.height(6.dp))
                    Text(text = it, color = Color.Gray, fontSize = 11.sp)
                }
            }
        }
    }
}
