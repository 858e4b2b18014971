/*
 * Drives the KYC flow for the current user. It first loads any stored submission and, depending on
 * its status, either shows only that status or shows the entry form below it. The form keeps four
 * text fields and a map of picked image URIs in Compose state. One shared GetContent launcher
 * serves all four image buttons, with picking recording which slot a result belongs to. Submit
 * validates everything on the device, then submitKycForm reads the images on the IO dispatcher and
 * sends the text and file parts together.
 */
package com.lorlabex.profilesection

import android.content.Context
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.CloudUpload
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lorlabex.network.ApiClient
import com.lorlabex.network.ApiKycData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

/** The four KYC images: form-data name and the label of their picker, in the order submitKyc takes them. */
private val KYC_IMAGES = listOf(
    "profile_image" to "Profile Photo",
    "aadhar_front" to "Aadhaar Front",
    "aadhar_back" to "Aadhaar Back",
    "pan_image" to "PAN Card"
)

/**
 * KYC: reads the stored submission with getKycUser. A pending or approved one is shown as its
 * status; with none, or a rejected one, the form is shown. The form needs all details and the four
 * images before it sends them with submitKyc; on success it calls [onKycCompleted].
 */
@Composable
fun KYCScreens(onBack: () -> Unit, onKycCompleted: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val userId = rememberUserId()
    var isLoading by remember { mutableStateOf(true) }
    var kyc by remember { mutableStateOf<ApiKycData?>(null) }

    // Runs again if userId changes. isLoading is cleared after the request whatever its result,
    // and a null kyc leads to the empty form.
    LaunchedEffect(userId) {
        kyc = fetch({ ApiClient.apiService.getKycUser(userId) }) { it.kyc }
        isLoading = false
    }

    var fullName by remember { mutableStateOf("") }
    var phone by remember { mutableStateOf("") }
    var aadhar by remember { mutableStateOf("") }
    var pan by remember { mutableStateOf("") }
    // Keyed by form-data name. Because it is a state map, each picked URI recomposes its button
    // into the selected look.
    val images = remember { mutableStateMapOf<String, Uri>() }
    // Names the image slot that the next picker result fills. It is set just before each launch
    // because the one launcher serves all four buttons.
    var picking by remember { mutableStateOf("") }
    var isSubmitting by remember { mutableStateOf(false) }
    var errorMessage by remember { mutableStateOf<String?>(null) }
    // A null URI, as when the picker is dismissed, keeps the earlier choice for that slot.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) images[picking] = uri
    }

    ProfileSectionPage("KYC Verification", onBack) {
        ListStatus(isLoading, null)
        // Upper-cased so that server values in any case compare equal to PENDING and APPROVED
        // below.
        val status = kyc?.status?.uppercase()
        // Nothing below is drawn while loading.
        if (isLoading) return@ProfileSectionPage
        Column(modifier = Modifier.verticalScroll(rememberScrollState()).padding(16.dp)) {
            if (status != null) {
                val (label, color) = kycLabel(status)
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(12.dp),
                    colors = CardDefaults.cardColors(containerColor = Color.White)
                ) {
                    Column(modifier = Modifier.padding(16.dp)) {
                        Text("KYC Status: $label", color = color, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                        Text("${kyc?.fullName.orEmpty()} · PAN ${kyc?.panNumber.orEmpty()}", color = ProfileGrey, fontSize = 14.sp)
                        Text("Submitted ${kyc?.createdAt.orEmpty()}", color = ProfileGrey, fontSize = 13.sp)
                    }
                }
                Spacer(modifier = Modifier.height(16.dp))
            }
            // Pending and approved records end the screen at the status card. Rejected or any
            // other status falls through and shows the form under the card.
            if (status == "PENDING" || status == "APPROVED") return@Column

            KycField("Full Name", fullName) { fullName = it }
            // Keeps digits only and cuts to ten: typing +91 98765-43210 keeps 9198765432.
            KycField("Phone Number", phone) { input -> phone = input.filter { it.isDigit() }.take(10) }
            // Same rule as the phone field, cut to twelve digits to match the length check on
            // submit.
            KycField("Aadhaar Number", aadhar) { input -> aadhar = input.filter { it.isDigit() }.take(12) }
            // Upper-cased and stripped to letters and digits, then cut to ten: abcde-1234f becomes
            // ABCDE1234F.
            KycField("PAN Number", pan) { input -> pan = input.uppercase().filter { it.isLetterOrDigit() }.take(10) }
            // One button per KYC_IMAGES entry; picked becomes true once that slot holds a URI.
            KYC_IMAGES.forEach { (name, label) ->
                val picked = images[name] != null
                OutlinedButton(
                    onClick = { picking = name; picker.launch("image/*") },
                    modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)
                ) {
                    Icon(
                        if (picked) Icons.Default.CheckCircle else Icons.Default.CloudUpload,
                        contentDescription = null,
                        tint = if (picked) ProfileGreen else ProfileBlue
                    )
                    Text(if (picked) "  $label selected" else "  Upload $label", color = ProfileInk)
                }
            }
            errorMessage?.let { Text(it, color = ProfileRed, fontSize = 13.sp) }
            Spacer(modifier = Modifier.height(8.dp))
            Button(
                onClick = {
                    errorMessage = when {
                        // The checks run in this order, and only the first failure is shown.
                        fullName.isBlank() || phone.length != 10 -> "Enter your full name and 10-digit phone number"
                        aadhar.length != 12 -> "Enter the 12-digit Aadhaar number"
                        // Five capital letters, four digits, then one capital letter: ABCDE1234F
                        // passes, while ABCD12345F fails.
                        !pan.matches(Regex("[A-Z]{5}[0-9]{4}[A-Z]")) -> "Enter a valid PAN number"
                        // Every one of the four slots must hold a URI, which submitKycForm relies
                        // on when it calls getValue.
                        KYC_IMAGES.any { images[it.first] == null } -> "Please upload all four images"
                        else -> null
                    }
                    if (errorMessage != null) return@Button
                    isSubmitting = true
                    scope.launch {
                        // Only the name is trimmed; the other fields were already reduced to
                        // digits or letters as they were typed.
                        val done = submitKycForm(context, userId, fullName.trim(), phone, aadhar, pan, images)
                        // Cleared on both outcomes so the button is enabled again after a failure.
                        isSubmitting = false
                        if (done) {
                            showToast(context, "KYC submitted for review")
                            onKycCompleted()
                        } else {
                            errorMessage = "KYC submission failed. Please try again."
                        }
                    }
                },
                enabled = !isSubmitting,
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = ProfileBlue)
            ) { Text(if (isSubmitting) "Submitting..." else "Submit KYC") }
        }
    }
}

@Composable
private fun KycField(label: String, value: String, onChange: (String) -> Unit) {
    OutlinedTextField(
        value = value,
        onValueChange = onChange,
        label = { Text(label) },
        singleLine = true,
        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)
    )
}

/**
 * Reads each picked image and sends the form. Answers true only when the server accepts it; a
 * file that can't be read or a connection error gives false.
 */
private suspend fun submitKycForm(
    context: Context,
    userId: Int,
    fullName: String,
    phone: String,
    aadhar: String,
    pan: String,
    images: Map<String, Uri>
): Boolean {
    // Media type shared by all six text fields.
    val text = "text/plain".toMediaTypeOrNull()
    // All files are read before any request. If one can't be opened or read, the function returns
    // false without contacting the server.
    val parts = try {
        withContext(Dispatchers.IO) {
            KYC_IMAGES.map { (name, _) ->
                val uri = images.getValue(name)
                // openInputStream may return null; the !! turns that into an exception that the
                // catch below handles.
                val bytes = context.contentResolver.openInputStream(uri)!!.use { it.readBytes() }
                // Uses the resolver's MIME type when known, otherwise image/jpeg. The file name
                // always ends in .jpg whatever the type.
                val type = context.contentResolver.getType(uri) ?: "image/jpeg"
                MultipartBody.Part.createFormData(name, "$name.jpg", bytes.toRequestBody(type.toMediaTypeOrNull()))
            }
        }
    } catch (e: Exception) {
        return false
    }
    // Returns true only when fetch yields a status of true; any other result, including null,
    // gives false.
    return fetch({
        ApiClient.apiService.submitKyc(
            userId.toString().toRequestBody(text), "lorlabex_finance".toRequestBody(text),
            fullName.toRequestBody(text), phone.toRequestBody(text),
            aadhar.toRequestBody(text), pan.toRequestBody(text),
            parts[0], parts[1], parts[2], parts[3]
        )
    }) { it.status } == true
}
