package com.lorlabex.lead

import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.lorlabex.network.ApiClient
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Converts a content [Uri] to a [MultipartBody.Part] for network upload.
 *
 * The MIME type is resolved from the content resolver and the file extension
 * is derived from it, so that both image and PDF proofs are supported.
 */
internal fun uriToPart(
    context: Context,
    uri: Uri,
    partName: String  // e.g. "completion_proof" or "activation_proof"
): MultipartBody.Part {
    val contentResolver = context.contentResolver
    val mimeType = contentResolver.getType(uri) ?: "image/*"

    val inputStream = contentResolver.openInputStream(uri)
    // A null stream yields an empty body instead of an error. use closes the stream after reading.
    val bytes = inputStream?.use { it.readBytes() } ?: ByteArray(0)
    val requestBody = bytes.toRequestBody(mimeType.toMediaTypeOrNull())

    val fileName = when {
        // Only an exact "application/pdf" gets ".pdf"; every other type, PNG included, is named
        // ".jpg".
        mimeType == "application/pdf" -> "$partName.pdf"
        else -> "$partName.jpg"
    }
    return MultipartBody.Part.createFormData(partName, fileName, requestBody)
}

/**
 * Uploads the currently selected completion/activation proof URIs for [lead]
 * to the server via [ApiClient.apiService].
 *
 * The completion proof is required; the activation proof is only sent when selected.
 *
 * @param lead              The lead whose proofs are being uploaded.
 * @param context           Context used for file resolution and Toasts.
 * @param onUploadSuccess   Called with the new server-returned URLs on success.
 * @param onDismiss         Called on success to close the dialog.
 * @param completionProofUri State holding the selected completion-proof URI.
 * @param activationProofUri State holding the selected activation-proof URI.
 * @param isUploading       Compose state that controls the progress indicator.
 */
suspend fun uploadProofs(
    lead: Lead,
    context: Context,
    onUploadSuccess: (String?, String?) -> Unit,
    onDismiss: () -> Unit,
    completionProofUri: MutableState<Uri?>,
    activationProofUri: MutableState<Uri?>,
    isUploading: MutableState<Boolean>
) {
    try {
        // Throws when no completion proof is selected, and the catch below turns that into a
        // toast.
        val completionPart = uriToPart(context, completionProofUri.value!!, "completion_proof")
        val activationPart = activationProofUri.value?.let { uri ->
            uriToPart(context, uri, "activation_proof")
        }

        val leadIdBody = lead.id.toRequestBody("text/plain".toMediaTypeOrNull())

        val response = ApiClient.apiService.uploadLeadProof(
            leadIdBody,
            completionPart,
            activationPart
        )

        // Success needs both an HTTP 2xx response and status true in the body.
        if (response.isSuccessful && response.body()?.status == true) {
            Toast.makeText(context, "Proofs uploaded successfully!", Toast.LENGTH_SHORT).show()
            val body = response.body()
            onUploadSuccess(body?.completionProofUrl, body?.activationProofUrl)
            onDismiss()
        } else {
            // On a non-2xx response body() is null, so the generic message is shown.
            val errorMsg = response.body()?.message ?: "Upload failed"
            Toast.makeText(context, errorMsg, Toast.LENGTH_LONG).show()
        }
    } catch (e: Exception) {
        Toast.makeText(context, "Error: ${e.message}", Toast.LENGTH_LONG).show()
    } finally {
        // Runs on every path, thrown errors included, so the progress indicator always stops.
        isUploading.value = false
    }
}
