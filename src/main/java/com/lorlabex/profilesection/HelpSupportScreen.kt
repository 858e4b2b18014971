/*
 * One screen switches among three views using two state values. If openTicket is set it shows that
 * ticket's conversation; otherwise, if creating is true, it shows the new-ticket form; otherwise
 * it shows the ticket list. The list loads through rememberLoadedList, keyed on a reload counter.
 * The form bumps that counter after a successful submit, so returning to the list fetches it
 * again. The conversation loads its replies by itself, keyed on the ticket id and a second counter
 * that a sent reply bumps, and Bubble draws every message in it.
 */
package com.lorlabex.profilesection

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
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
import com.lorlabex.model.TICKET_CATEGORIES
import com.lorlabex.network.ApiClient
import com.lorlabex.network.ApiTicket
import com.lorlabex.network.ApiTicketReply
import kotlinx.coroutines.launch

/**
 * Support tickets of the logged-in user: the list, a form for a new ticket, and a ticket's
 * conversation with a reply box. Back from the form or a ticket returns to the list. The user's
 * name, email and phone are shown on the form as the contact the ticket is raised with.
 */
@Composable
fun HelpSupportScreen(onBack: () -> Unit, userName: String, userEmail: String, userPhone: String) {
    // The same id is used both to list tickets and to create them.
    val userId = rememberUserId()
    // Only its changes matter: each increment runs the list load again.
    var reload by remember { mutableIntStateOf(0) }
    // When set, the conversation takes precedence over the form in the when below.
    var openTicket by remember { mutableStateOf<ApiTicket?>(null) }
    var creating by remember { mutableStateOf(false) }

    // fetch maps the response to its ticket array and reads a null array as empty; list itself is
    // nullable, as the isNullOrEmpty check below shows.
    val (isLoading, list) = rememberLoadedList(reload) {
        fetch({ ApiClient.apiService.getSupportTickets(userId) }) { it.tickets.orEmpty() }
    }
    // Clearing both values returns to the list from either sub-view.
    val toList = { openTicket = null; creating = false }
    // Enabled only inside a sub-view; on the list, system back is left to handlers further out.
    BackHandler(enabled = openTicket != null || creating, onBack = toList)

    // For a ticket with id 42 the bar reads "Ticket #42"; otherwise it names the form or the list.
    val title = openTicket?.let { "Ticket #${it.id}" } ?: if (creating) "New Ticket" else "Help & Support"
    // The bar's back arrow follows the same rule as system back: it goes to the list from a
    // sub-view and out through onBack from the list.
    ProfileSectionPage(title, if (openTicket != null || creating) toList else onBack) {
        // Copied into a local val so the when can smart-cast it, because openTicket is a delegated
        // var.
        val ticket = openTicket
        when {
            ticket != null -> TicketConversation(ticket)
            // The contact line joins name, email and phone with middle dots. After a ticket is
            // created, the screen returns to the list, and reload++ fetches the list again so it
            // includes the new ticket.
            creating -> NewTicketForm(userId, "$userName · $userEmail · $userPhone") { toList(); reload++ }
            else -> {
                Button(
                    onClick = { creating = true },
                    modifier = Modifier.fillMaxWidth().padding(16.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = ProfileBlue)
                ) { Text("Raise a New Ticket") }
                // ListStatus gets the loading flag and the list, and from them shows progress, the
                // load-failure text or the empty text.
                ListStatus(isLoading, list, "Could not load your tickets", "No tickets yet.\nRaise one and our team will get back to you.")
                // The rows appear only once loading has finished and at least one ticket came
                // back.
                if (!isLoading && !list.isNullOrEmpty()) {
                    LazyColumn(modifier = Modifier.padding(horizontal = 16.dp)) {
                        items(list) { t ->
                            Card(
                                modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp).clickable { openTicket = t },
                                colors = CardDefaults.cardColors(containerColor = Color.White)
                            ) {
                                Column(modifier = Modifier.padding(12.dp)) {
                                    Text(t.subject.orEmpty(), color = ProfileInk, fontWeight = FontWeight.Bold)
                                    // Category and status share one line with the status
                                    // upper-cased, so a status of open reads OPEN; a missing value
                                    // prints as empty.
                                    Text("${t.category.orEmpty()} · ${t.status.orEmpty().uppercase()}", color = ProfileGrey, fontSize = 13.sp)
                                    Text(t.createdAt.orEmpty(), color = ProfileGrey, fontSize = 12.sp)
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Declared on ColumnScope so its content can take weight 1f of the page's column and scroll within
 * that space.
 */
@Composable
private fun ColumnScope.NewTicketForm(userId: Int, contact: String, onCreated: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The first category is preselected, so TICKET_CATEGORIES must not be empty.
    var category by remember { mutableStateOf(TICKET_CATEGORIES.first()) }
    var menuOpen by remember { mutableStateOf(false) }
    var subject by remember { mutableStateOf("") }
    var message by remember { mutableStateOf("") }
    var isSending by remember { mutableStateOf(false) }
    // Holds the validation or server error; editing the fields does not clear it.
    var error by remember { mutableStateOf<String?>(null) }

    Column(modifier = Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(16.dp)) {
        Text("Contact: $contact", color = ProfileGrey, fontSize = 13.sp)
        // The Box anchors the dropdown menu under the category button.
        Box {
            OutlinedButton(onClick = { menuOpen = true }, modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp)) {
                Text("Category: $category", color = ProfileInk, modifier = Modifier.weight(1f))
                Icon(Icons.Default.ArrowDropDown, contentDescription = null)
            }
            DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
                TICKET_CATEGORIES.forEach {
                    DropdownMenuItem(text = { Text(it) }, onClick = { category = it; menuOpen = false })
                }
            }
        }
        OutlinedTextField(subject, { subject = it }, label = { Text("Subject") }, singleLine = true, modifier = Modifier.fillMaxWidth())
        OutlinedTextField(message, { message = it }, label = { Text("Message") }, minLines = 4, modifier = Modifier.fillMaxWidth())
        error?.let { Text(it, color = ProfileRed, fontSize = 13.sp) }
        Button(
            onClick = {
                if (subject.isBlank() || message.isBlank()) {
                    // A blank or whitespace-only subject or message stops here, before any request
                    // is made; the values that are sent are trimmed.
                    error = "Enter a subject and a message"
                    return@Button
                }
                isSending = true
                scope.launch {
                    // isSending, set just above, disables the button while this runs and so blocks
                    // a second submit. The identity mapper makes answer the whole response body,
                    // or null when fetch fails.
                    val answer = fetch({
                        ApiClient.apiService.createSupportTicket(userId, subject.trim(), category, message.trim())
                    }) { it }
                    // Reset before branching, so the button is enabled again whatever the outcome.
                    isSending = false
                    if (answer?.status == true) {
                        // A missing ticketId still shows the toast, as "Ticket # created".
                        showToast(context, "Ticket #${answer.ticketId ?: ""} created")
                        onCreated()
                    } else {
                        // The server's message is preferred over the default text.
                        error = answer?.message ?: "Could not create the ticket"
                    }
                }
            },
            enabled = !isSending,
            modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
            colors = ButtonDefaults.buttonColors(containerColor = ProfileBlue)
        ) { Text("Submit Ticket") }
    }
}

/**
 * Shows the ticket's first message and its optional admin reply as a fixed header, then the reply
 * thread, then a reply box. After each sent reply, the thread is fetched again from the server.
 */
@Composable
private fun ColumnScope.TicketConversation(ticket: ApiTicket) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Starts empty, so only the header shows until the first load finishes.
    var replies by remember { mutableStateOf<List<ApiTicketReply>>(emptyList()) }
    var reload by remember { mutableIntStateOf(0) }
    var reply by remember { mutableStateOf("") }

    val listState = rememberLazyListState()

    // Runs again when the ticket changes or reload is bumped; a failed fetch leaves the replies
    // already shown.
    LaunchedEffect(ticket.id, reload) {
        fetch({ ApiClient.apiService.getTicketReplies(ticket.id) }) { it.replies }?.let { replies = it }
    }
    // Brings the newest reply into view, so a sent reply shows at once.
    LaunchedEffect(replies) { listState.scrollToItem(replies.size) }

    // The header is item 0 and the replies follow at 1 to n, so scrolling to index replies.size
    // reaches the last one; with three replies that is index 3.
    LazyColumn(state = listState, modifier = Modifier.weight(1f).padding(horizontal = 16.dp)) {
        item {
            Text(ticket.subject.orEmpty(), color = ProfileInk, fontSize = 18.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(top = 12.dp))
            Text("${ticket.category.orEmpty()} · ${ticket.status.orEmpty().uppercase()}", color = ProfileGrey, fontSize = 13.sp)
            // The ticket's own message is always shown as the user's; the admin reply bubble
            // appears only when adminReply is non-null.
            Bubble("You", ticket.message.orEmpty(), ticket.createdAt, mine = true)
            ticket.adminReply?.let { Bubble("Support", it, ticket.repliedAt, mine = false) }
        }
        items(replies) { r ->
            val mine = r.senderType == "user"
            // Any sender type other than "user" is shown as Support.
            Bubble(if (mine) "You" else "Support", r.message.orEmpty(), r.createdAt, mine)
        }
    }
    Row(modifier = Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
        OutlinedTextField(reply, { reply = it }, placeholder = { Text("Write a reply") }, modifier = Modifier.weight(1f))
        // A blank reply is ignored. On success the box is cleared and reload++ fetches the thread
        // again; on failure the text stays so it can be sent again.
        IconButton(onClick = {
            val text = reply.trim()
            if (text.isEmpty()) return@IconButton
            scope.launch {
                // fetch returns a nullable Boolean here, so only an explicit true counts as sent.
                if (fetch({ ApiClient.apiService.sendTicketReply(ticket.id, text) }) { it.status } == true) {
                    reply = ""
                    reload++
                } else {
                    showToast(context, "Could not send the reply")
                }
            }
        }) {
            Icon(Icons.AutoMirrored.Filled.Send, contentDescription = "Send", tint = ProfileBlue)
        }
    }
}

/**
 * The user's messages get a light blue fill and a blue sender name, while others get white with a
 * green name; a null time shows as an empty line.
 */
@Composable
private fun Bubble(sender: String, text: String, time: String?, mine: Boolean) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp)
            .background(if (mine) Color(0xFFE3F2FD) else Color.White, RoundedCornerShape(10.dp))
            .padding(10.dp)
    ) {
        Text(sender, color = if (mine) ProfileBlue else ProfileGreen, fontSize = 12.sp, fontWeight = FontWeight.Bold)
        Text(text, color = Color(0xFF0F172A), fontSize = 14.sp)
        Text(time.orEmpty(), color = ProfileGrey, fontSize = 11.sp)
    }
}
