/*
 * Renders a chat composer row as a composable object, with a gallery picker button, a text field
 * and a send button. All state lives in MutableState holders passed in by the caller, so this row
 * and anything else reading them stay in step. The text field writes inputText, and the send
 * button reads inputText, selectedImageUri and isSending to decide whether it is enabled. A send
 * click starts a coroutine in the supplied scope that calls SendMessageAction with the same state
 * holders.
 */
package com.lorlabex.lead

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBox
import androidx.compose.material.icons.filled.Send
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.lorlabex.network.ApiLeadMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Holds no state of its own, since every field is a reference supplied by the caller, and the
 * class itself is the composable, so the caller invokes an instance like a function.
 */
class ChatInputBar(
    private val galleryLauncher: ManagedActivityResultLauncher<String, Uri?>,
    private val scope: CoroutineScope,
    private val leadId: String,
    private val userId: Int,
    private val context: Context,
    private val listState: LazyListState,
    private val inputText: MutableState<String>,
    private val selectedImageUri: MutableState<Uri?>,
    private val isSending: MutableState<Boolean>,
    private val messages: MutableState<List<ApiLeadMessage>>
) : @Composable () -> Unit {
    /**
     * Reads the MutableState holders during composition, so any change to inputText,
     * selectedImageUri or isSending recomposes the row.
     */
    @Composable
    override fun invoke() {
        // ===== Input Bar =====
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {

            // --- Image Picker Button ---
            IconButton(onClick = { galleryLauncher.launch("image/*") }) {
                Icon(
                    imageVector = Icons.Filled.AccountBox,
                    contentDescription = "Select Image",
                    tint = Color.Black
                )
            }

            // --- Message Input Field ---
            OutlinedTextField(
                value = inputText.value,
                onValueChange = { inputText.value = it },
                modifier = Modifier
                    .weight(1f)
                    .padding(horizontal = 4.dp),
                shape = RoundedCornerShape(24.dp),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedBorderColor = Color(0xFF3B6EF8),
                    unfocusedBorderColor = Color(0xFFE2E8F0)
                ),
                placeholder = { Text("Message") },
                maxLines = 3
            )

            // --- Send Button ---
            IconButton(
                onClick = {
                    // Send message only if there's text or an image
                    if (inputText.value.isNotBlank() || selectedImageUri.value != null) {
                        // The coroutine lets the click handler return at once, and the check above
                        // means a blank input such as three spaces with no image never starts one.
                        scope.launch {
                            SendMessageAction(
                                leadId = leadId,
                                userId = userId,
                                listState = listState,
                                isSending = isSending,
                                inputText = inputText,
                                selectedImageUri = selectedImageUri,
                                context = context,
                                messages = messages
                            )
                        }
                    }
                },
                enabled = !isSending.value && (inputText.value.isNotBlank() || selectedImageUri.value != null) // Disable while sending or if input is empty
            ) {
                // While isSending is true the button shows a 20 dp spinner instead of the send
                // icon and is disabled by the enabled expression, so repeated taps cannot start a
                // second send.
                if (isSending.value) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(20.dp),
                        strokeWidth = 2.dp // Small progress indicator
                    )
                } else {
                    Icon(
                        imageVector = Icons.Filled.Send,
                        contentDescription = "Send",
                        tint = Color(0xFF3B6EF8) // Blue color for send button
                    )
                }
            }
        }
    }
}
