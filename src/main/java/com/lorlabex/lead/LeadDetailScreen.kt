package com.lorlabex.lead

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudUpload
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import coil.compose.rememberAsyncImagePainter

/**
 * One lead: product and status, customer details, dates and payout, the team's remark and the
 * verification proofs. The proof button opens the upload dialog (UploadProofDialogColumn); after
 * an upload the proofs shown are the URLs the server returned. A proof opens in a lightbox (a PDF
 * offers to open in the browser), the lead's image in the full-screen viewer.
 */
@Composable
fun LeadDetailScreen(lead: Lead, onBack: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val completionProofUrl = remember(lead) { mutableStateOf(lead.completionProofUrl) }
    val activationProofUrl = remember(lead) { mutableStateOf(lead.activationProofUrl) }
    val shownLead = lead.copy(completionProofUrl = completionProofUrl.value, activationProofUrl = activationProofUrl.value)
    val hasProofs = !shownLead.completionProofUrl.isNullOrBlank() || !shownLead.activationProofUrl.isNullOrBlank()

    val showUploadDialog = remember { mutableStateOf(false) }
    val isUploading = remember { mutableStateOf(false) }
    val completionProofUri = remember { mutableStateOf<Uri?>(null) }
    val activationProofUri = remember { mutableStateOf<Uri?>(null) }
    // A cancelled pick returns null and keeps the file chosen before.
    val completionPicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) completionProofUri.value = uri
    }
    val activationPicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) activationProofUri.value = uri
    }
    val fullScreenImageUrl = remember { mutableStateOf<String?>(null) }
    val showLightboxUrl = remember { mutableStateOf<String?>(null) }

    Scaffold(
        topBar = { LeadTopBar("Lead Details", null, onBack) },
        containerColor = Color(0xFFF8FAFF)
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            DetailCard {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    if (!lead.imageUrl.isNullOrBlank()) {
                        Image(
                            painter = rememberAsyncImagePainter(lead.imageUrl),
                            contentDescription = "Lead Image",
                            contentScale = ContentScale.Crop,
                            modifier = Modifier
                                .size(48.dp)
                                .clip(RoundedCornerShape(8.dp))
                                .clickable { fullScreenImageUrl.value = lead.imageUrl }
                        )
                        Spacer(Modifier.width(12.dp))
                    }
                    Column(modifier = Modifier.weight(1f)) {
                        Text(lead.productName, color = Color(0xFF1A1A2E), fontWeight = FontWeight.Bold, fontSize = 17.sp)
                        Text(lead.category, color = Color.Gray, fontSize = 12.sp)
                    }
                    LeadStatusChip(lead.status)
                }
            }

            DetailCard("Customer") {
                DetailRow("Name", lead.fullName)
                DetailRow("Phone", lead.phone)
                DetailRow("Email", lead.email)
                DetailRow("PAN", lead.panCard)
                DetailRow("Pincode", lead.pincode)
            }

            DetailCard("Progress") {
                DetailRow("Submitted", lead.createdAtStr)
                DetailRow("Last Update", lead.updatedAtStr)
                DetailRow("Next Update", lead.nextUpdateStr)
                DetailRow("Expected Payout", lead.expectedPayout?.let { "₹$it" })
                DetailRow("Referral Code", lead.referralCode)
            }

            if (!lead.remark.isNullOrBlank()) {
                DetailCard("Remark") {
                    Text(lead.remark, color = Color(0xFF1A1A2E), fontWeight = FontWeight.SemiBold, fontSize = 14.sp)
                    lead.remarkDescription?.let { Text(it, color = Color.DarkGray, fontSize = 13.sp) }
                    lead.remarkCreatedAt?.let { Text(it, color = Color.Gray, fontSize = 11.sp) }
                }
            }

            DetailCard("Verification Proofs") {
                if (hasProofs) {
                    Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                        shownLead.completionProofUrl?.takeIf { it.isNotBlank() }?.let { url ->
                            ProofThumbnail("Completion Proof", onClick = { showLightboxUrl.value = url }) {
                                CompletionProofContent(shownLead)(this)
                            }
                        }
                        shownLead.activationProofUrl?.takeIf { it.isNotBlank() }?.let { url ->
                            ProofThumbnail("Activation Proof", onClick = { showLightboxUrl.value = url }) {
                                ActivationProofContent(shownLead)(this)
                            }
                        }
                    }
                } else {
                    Text("No proofs uploaded yet", color = Color.Gray, fontSize = 12.sp)
                }
                Spacer(Modifier.height(12.dp))
                Button(
                    onClick = { showUploadDialog.value = true },
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF4CAF50))
                ) {
                    Icon(Icons.Default.CloudUpload, contentDescription = null, tint = Color.White)
                    Spacer(Modifier.width(8.dp))
                    Text(if (hasProofs) "Reupload Proofs" else "Upload Proofs", color = Color.White, fontWeight = FontWeight.Bold)
                }
            }
        }
    }

    if (showUploadDialog.value) {
        // Outside taps are ignored while an upload runs, like the dialog's close icon.
        Dialog(onDismissRequest = { if (!isUploading.value) showUploadDialog.value = false }) {
            Card(
                shape = RoundedCornerShape(16.dp),
                colors = CardDefaults.cardColors(containerColor = Color.White)
            ) {
                with(
                    UploadProofDialogColumn(
                        lead = shownLead,
                        context = context,
                        scope = scope,
                        onUploadSuccess = { completionUrl, activationUrl ->
                            completionUrl?.let { completionProofUrl.value = it }
                            activationUrl?.let { activationProofUrl.value = it }
                            completionProofUri.value = null
                            activationProofUri.value = null
                        },
                        onDismiss = { showUploadDialog.value = false },
                        isUploading = isUploading,
                        completionPicker = completionPicker,
                        completionProofUri = completionProofUri,
                        activationPicker = activationPicker,
                        activationProofUri = activationProofUri
                    )
                ) { invoke() }
            }
        }
    }

    fullScreenImageUrl.value?.let { url ->
        AlertDialog(
            onDismissRequest = { fullScreenImageUrl.value = null },
            text = FullScreenImage(url),
            confirmButton = FullScreenCloseButton(fullScreenImageUrl),
            containerColor = Color.Black
        )
    }

    showLightboxUrl.value?.let { url ->
        Dialog(onDismissRequest = { showLightboxUrl.value = null }) {
            Card(
                shape = RoundedCornerShape(16.dp),
                colors = CardDefaults.cardColors(containerColor = Color.White),
                content = if (url.lowercase().endsWith(".pdf")) pdfUploadedContent(showLightboxUrl) else pdfPreviewImage(showLightboxUrl)
            )
        }
    }
}

/** A white card with an optional bold title over its content. */
@Composable
private fun DetailCard(title: String? = null, content: @Composable ColumnScope.() -> Unit) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        elevation = CardDefaults.cardElevation(2.dp)
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            if (title != null) {
                Text(title, color = Color(0xFF1A1A2E), fontWeight = FontWeight.Bold, fontSize = 14.sp)
                Spacer(Modifier.height(8.dp))
            }
            content()
        }
    }
}

/** A label and its value on one line; a missing or blank value shows "-". */
@Composable
private fun DetailRow(label: String, value: String?) {
    Row(modifier = Modifier.fillMaxWidth().padding(vertical = 3.dp)) {
        Text(label, color = Color.Gray, fontSize = 13.sp, modifier = Modifier.weight(1f))
        Text(value?.takeIf { it.isNotBlank() } ?: "-", color = Color(0xFF1A1A2E), fontSize = 13.sp)
    }
}

/** A labelled 80dp proof card that opens the proof when tapped. */
@Composable
private fun ProofThumbnail(label: String, onClick: () -> Unit, content: @Composable ColumnScope.() -> Unit) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text(label, color = Color.Gray, fontSize = 10.sp)
        Spacer(Modifier.height(4.dp))
        Card(
            onClick = onClick,
            modifier = Modifier.size(80.dp),
            shape = RoundedCornerShape(8.dp),
            elevation = CardDefaults.cardElevation(1.dp),
            content = content
        )
    }
}
