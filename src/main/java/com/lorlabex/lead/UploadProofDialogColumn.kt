/*
 * Renders the body of a lead's proof-upload dialog. It shows any proofs the lead already has,
 * offers a picker for a required completion file and an optional activation file, and starts the
 * upload. State is shared through the MutableState holders passed in. This class only reads the
 * two URI holders to show file names and to decide whether submitting is allowed, then passes them
 * on to uploadProofs. It sets isUploading to true and launches uploadProofs in the given scope,
 * and both closing and submitting check that flag. getFileName turns a chosen URI into the label
 * shown next to each picker.
 */
package com.lorlabex.lead

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import android.widget.Toast
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Card content of the upload proof dialog: previous proofs, file pickers and the submit button.
 */
class UploadProofDialogColumn(
    private val lead: Lead,
    private val context: Context,
    private val scope: CoroutineScope,
    private val onUploadSuccess: (String?, String?) -> Unit,
    private val onDismiss: () -> Unit,
    private val isUploading: MutableState<Boolean>,
    private val completionPicker: ManagedActivityResultLauncher<String, Uri?>,
    private val completionProofUri: MutableState<Uri?>,
    private val activationPicker: ManagedActivityResultLauncher<String, Uri?>,
    private val activationProofUri: MutableState<Uri?>
) {
    /**
     * This is a member extension on ColumnScope, so it can only be called where both an instance
     * of this class and a ColumnScope receiver are in scope. The outer receiver is not used for
     * layout, because everything goes into the inner padded, scrollable Column.
     */
    @Composable
    operator fun ColumnScope.invoke() {
        // The upload flag is read when the click happens, not when the lambda is remembered, so
        // onDismiss is ignored for as long as isUploading is true. Only onDismiss is a remember
        // key, because isUploading is a holder whose current value is always read.
        val close = remember(onDismiss) { { if (!isUploading.value) onDismiss() } }

        Column(
            modifier = Modifier
                .padding(20.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The URI states and isUploading are read when the lambda is invoked, so the
            // remembered lambda does not need them as keys. It is rebuilt only when one of the
            // listed captured objects changes.
            val submitUpload: () -> Unit = remember(context, scope, lead, onUploadSuccess, onDismiss) {
                {
                    // Only the completion proof is checked. A missing activation proof is allowed
                    // and passed on as a null-valued state.
                    if (completionProofUri.value == null) {
                        Toast.makeText(context, "Completion proof is required!", Toast.LENGTH_SHORT).show()
                    } else {
                        // The flag is set before the coroutine starts, so the next recomposition
                        // disables the submit button and the close wrapper starts ignoring taps.
                        // This lambda never sets the flag back to false. Only uploadProofs
                        // receives the holder after this point.
                        isUploading.value = true
                        // The upload runs in the caller-supplied scope. Its lifetime, and whether
                        // it is cancelled, therefore depends on that scope and not on this
                        // composition.
                        scope.launch {
                            uploadProofs(
                                lead, 
                                context, 
                                onUploadSuccess, 
                                onDismiss, 
                                completionProofUri, 
                                activationProofUri, 
                                isUploading
                            )
                        }
                    }
                }
            }

            val onPickCompletionProof = remember(completionPicker) { { completionPicker.launch("*/*") } }
            val onPickActivationProof = remember(activationPicker) { { activationPicker.launch("*/*") } }

            // Header Title & Close Toggle
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // A null or blank completion URL counts as no previous upload. For example, a URL
                // of "  " still shows "Upload Verification".
                Text(
                    text = if (!lead.completionProofUrl.isNullOrBlank()) "Reupload Verification" else "Upload Verification",
                    color = Color(0xFF1A1A2E),
                    fontWeight = FontWeight.Bold,
                    fontSize = 16.sp
                )
                // The close wrapper is used instead of onDismiss, so the icon does nothing while
                // an upload is running.
                IconButton(onClick = close) {
                    Icon(Icons.Default.Close, contentDescription = "Close", tint = Color.Gray)
                }
            }

            Spacer(modifier = Modifier.height(12.dp))

            // List Previously Uploaded Proofs (if applicable)
            if (!lead.completionProofUrl.isNullOrBlank() || !lead.activationProofUrl.isNullOrBlank()) {
                Text(
                    text = "Previously Uploaded Proofs:",
                    color = Color.Gray,
                    fontWeight = FontWeight.Bold,
                    fontSize = 12.sp
                )
                Spacer(modifier = Modifier.height(6.dp))
                Row(
                    modifier = Modifier.padding(bottom = 12.dp),
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.spacedBy(16.dp)
                ) {
                    if (!lead.completionProofUrl.isNullOrBlank()) {
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            Text(text = "Completion Proof", color = Color.Gray, fontSize = 10.sp)
                            Spacer(modifier = Modifier.height(4.dp))
                            Card(
                                modifier = Modifier.size(70.dp),
                                shape = RoundedCornerShape(8.dp),
                                elevation = CardDefaults.cardElevation(1.dp)
                            ) {
                                // Builds the content object for the lead and invokes it with the
                                // Card's ColumnScope as its argument.
                                CompletionProofContent(lead)(this)
                            }
                        }
                    }
                    if (!lead.activationProofUrl.isNullOrBlank()) {
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            Text(text = "Activation Proof", color = Color.Gray, fontSize = 10.sp)
                            Spacer(modifier = Modifier.height(4.dp))
                            Card(
                                modifier = Modifier.size(70.dp),
                                shape = RoundedCornerShape(8.dp),
                                elevation = CardDefaults.cardElevation(1.dp)
                            ) {
                                // Same pattern as the completion thumbnail, built from the lead's
                                // activation proof.
                                ActivationProofContent(lead)(this)
                            }
                        }
                    }
                }
                // The divider is drawn only inside this conditional block, so it never appears
                // when there are no previous proofs.
                Divider(modifier = Modifier.padding(vertical = 8.dp))
            }

            // Section 1: Completion Proof
            Text(
                text = "1. Lead Completion Proof (Required)",
                color = Color.DarkGray,
                fontWeight = FontWeight.Bold,
                fontSize = 12.sp
            )
            Spacer(modifier = Modifier.height(4.dp))
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                Button(
                    onClick = onPickCompletionProof,
                    modifier = Modifier.height(36.dp),
                    shape = RoundedCornerShape(8.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color(0xFFE2E8F0)
                    ),
                    contentPadding = androidx.compose.foundation.layout.PaddingValues(horizontal = 12.dp, vertical = 0.dp)
                ) {
                    Text(text = "Choose File", fontSize = 11.sp)
                }
                Spacer(modifier = Modifier.width(8.dp))
                // The Elvis fallback covers two cases: no URI chosen, and a URI whose name
                // resolves to null. getFileName queries the content resolver again on every
                // recomposition while a URI is set.
                val completionName = completionProofUri.value?.let { getFileName(context, it) } ?: "No file chosen"
                Text(
                    text = completionName,
                    fontSize = 11.sp,
                    color = if (completionProofUri.value != null) Color.DarkGray else Color.Gray,
                    maxLines = 1
                )
            }

            Spacer(modifier = Modifier.height(14.dp))

            // Section 2: Activation Proof
            Text(
                text = "2. Activation Proof (Optional)",
                color = Color.DarkGray,
                fontWeight = FontWeight.Bold,
                fontSize = 12.sp
            )
            Spacer(modifier = Modifier.height(4.dp))
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                Button(
                    onClick = onPickActivationProof,
                    modifier = Modifier.height(36.dp),
                    shape = RoundedCornerShape(8.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color(0xFFE2E8F0)
                    ),
                    contentPadding = androidx.compose.foundation.layout.PaddingValues(horizontal = 12.dp, vertical = 0.dp)
                ) {
                    Text(text = "Choose File", fontSize = 11.sp)
                }
                Spacer(modifier = Modifier.width(8.dp))
                // Same labelling rule as the completion picker, applied to the optional activation
                // URI.
                val activationName = activationProofUri.value?.let { getFileName(context, it) } ?: "No file chosen"
                Text(
                    text = activationName,
                    fontSize = 11.sp,
                    color = if (activationProofUri.value != null) Color.DarkGray else Color.Gray,
                    maxLines = 1
                )
            }

            Spacer(modifier = Modifier.height(24.dp))

            // Submit Button
            Button(
                onClick = submitUpload,
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                enabled = !isUploading.value,
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF4CAF50))
            ) {
                // Receives the isUploading holder itself rather than its current value.
                SubmitProofButtonContent(isUploading)
            }
        }
    }
}

/**
 * The display name the content provider gives for [uri], or its last path segment when the
 * provider has none (file URIs, for example).
 */
internal fun getFileName(context: Context, uri: Uri): String? {
    // Only the DISPLAY_NAME column is requested, so index 0 is that column. The use block closes
    // the cursor even if reading fails. A null cursor or an empty result both leave name as null.
    val name = context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
        ?.use { cursor -> if (cursor.moveToFirst()) cursor.getString(0) else null }
    // Used when the provider gives no name. For example, ".../document/42" yields "42".
    // lastPathSegment can itself be null, so callers must handle a null return.
    return name ?: uri.lastPathSegment
}
