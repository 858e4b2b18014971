/*
 * Runs in the caller's coroutine and writes straight into the MutableState holders it is given, so
 * the calling screen recomposes from them without a return value. The send goes first. Only after
 * the server accepts it are the messages fetched again with fetchLeadMessages, which replaces the
 * whole list from the server rather than appending the sent message.
 */
package com.lorlabex.lead

import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import com.lorlabex.network.ApiClient
import com.lorlabex.network.ApiLeadMessage
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Sends inputText, and the image at selectedImageUri when one is chosen (part "image"), as the
 * user's message on the lead through send_lead_message.php. On success the input and image are
 * cleared, messages is reloaded from the server and the list scrolls to the newest message; a
 * failure shows a toast and keeps the input. isSending is true while the request runs.
 */
suspend fun SendMessageAction(
    leadId: String,
    userId: Int,
    listState: LazyListState,
    isSending: MutableState<Boolean>,
    inputText: MutableState<String>,
    selectedImageUri: MutableState<Uri?>,
    context: Context,
    messages: MutableState<List<ApiLeadMessage>>
) {
    // Set before any work; the finally block resets it on every path, including an exception.
    isSending.value = true
    try {
        val text = "text/plain".toMediaTypeOrNull()
        // Every field is a plain-text multipart part, and the message is trimmed. The image part
        // is null when no image is chosen, and Retrofit leaves a null part out of the request.
        val response = ApiClient.apiService.sendLeadMessage(
            partnerId = "lorlabex_finance".toRequestBody(text),
            leadId = leadId.toRequestBody(text),
            senderType = "user".toRequestBody(text),
            senderId = userId.toString().toRequestBody(text),
            message = inputText.value.trim().toRequestBody(text),
            image = selectedImageUri.value?.let { uriToPart(context, it, "image") }
        )
        if (response.isSuccessful && response.body()?.status == true) {
            inputText.value = ""
            selectedImageUri.value = null
            // A null result from a failed refetch keeps the old list.
            fetchLeadMessages(leadId)?.let { messages.value = it }
            // Guarded because lastIndex is -1 for an empty list.
            if (messages.value.isNotEmpty()) listState.animateScrollToItem(messages.value.lastIndex)
        } else {
            // The server's own message is preferred over the default text.
            Toast.makeText(context, response.body()?.message ?: "Message not sent", Toast.LENGTH_LONG).show()
        }
    } catch (e: Exception) {
        Toast.makeText(context, "Error: ${e.message}", Toast.LENGTH_LONG).show()
    } finally {
        isSending.value = false
    }
}

/**
 * The lead's messages from get_lead_messages.php as the server orders them, or null when the
 * request fails. Reading them as the user marks the team's messages on the lead read.
 */
internal suspend fun fetchLeadMessages(leadId: String): List<ApiLeadMessage>? = try {
    val response = ApiClient.apiService.getLeadMessages(leadId)
    val body = response.body()
    if (response.isSuccessful && body?.status == true) body.messages.orEmpty() else null
} catch (e: Exception) {
    null
}
