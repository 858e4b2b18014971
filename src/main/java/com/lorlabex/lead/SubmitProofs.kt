/*
 * Sends a lead's proof images as a multipart upload and applies the reply to shared Compose state.
 * The completion proof is required and the activation proof is optional. On a success reply the
 * picked URIs are cleared, the form is hidden and any returned remote URLs are stored; otherwise a
 * toast shows the error. The uploading flag is cleared on every exit path.
 */
package com.lorlabex.lead

import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.lorlabex.network.ApiClient
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

internal suspend fun submitProofs(
    lead: Lead,
    context: Context,
    completionProofUri: MutableState<Uri?>,
    activationProofUri: MutableState<Uri?>,
    showUploadForm: MutableState<Boolean>,
    remoteCompletionProofUrl: MutableState<String?>,
    remoteActivationProofUrl: MutableState<String?>,
    isUploading: MutableState<Boolean>,
) {
    try {
        // With no completion proof picked this throws a NullPointerException, which the catch
        // below reports as an error toast.
        val completionUri = completionProofUri.value!!
        val completionPart = uriToPart(context, completionUri, "completion_proof")
        val activationPart = activationProofUri.value?.let { uriToPart(context, it, "activation_proof") }
        val leadIdBody = lead.id.toRequestBody("text/plain".toMediaTypeOrNull())

        val response = ApiClient.apiService.uploadLeadProof(
            leadIdBody,
            completionPart,
            activationPart,
        )

        // Both checks must pass, so a 2xx reply whose body has status false or no body goes to the
        // error branch.
        if (response.isSuccessful && response.body()?.status == true) {
            Toast.makeText(context, "Proofs uploaded successfully!", Toast.LENGTH_SHORT).show()
            completionProofUri.value = null
            activationProofUri.value = null
            showUploadForm.value = false
            response.body()?.let {
                // A blank or missing URL keeps any earlier remote URL instead of overwriting it.
                if (!it.completionProofUrl.isNullOrBlank()) {
                    remoteCompletionProofUrl.value = it.completionProofUrl
                }
                if (!it.activationProofUrl.isNullOrBlank()) {
                    remoteActivationProofUrl.value = it.activationProofUrl
                }
            }
        } else {
            val message = response.body()?.message ?: "Upload failed"
            Toast.makeText(context, message, Toast.LENGTH_LONG).show()
        }
    } catch (e: Exception) {
        // This also catches network and file-reading failures, and a null message shows as "Error:
        // null".
        Toast.makeText(context, "Error: ${e.message}", Toast.LENGTH_LONG).show()
    } finally {
        // Runs after success, failure or exception alike, so the button always leaves its spinner
        // state.
        isUploading.value = false
    }
}
