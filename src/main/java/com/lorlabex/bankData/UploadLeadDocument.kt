/*
 * Uploads one picked document. It first settles the MIME type and extension, then reads the whole
 * file on the IO dispatcher, sends it as a multipart part, and returns the stored URL. Any failure
 * ends in an IOException, never a null result.
 */
package com.lorlabex.bankData

import android.content.Context
import android.net.Uri
import android.webkit.MimeTypeMap
import com.lorlabex.network.ApiClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.IOException

/**
 * Uploads one picked document to upload_lead_file.php as the form-data part "file", named
 * "<docType>.<extension>", and returns the URL the server keeps it at. The type comes from the
 * content resolver, else from the file's extension. It throws when the file can't be read or the
 * server answers no URL, so a submit helper stops before its lead is sent.
 */
suspend fun uploadLeadDocument(context: Context, uri: Uri, docType: String): String {
    val resolver = context.contentResolver
    // "Scan.PDF" gives "pdf". A segment with no dot gives "".
    val pathExtension = uri.lastPathSegment?.substringAfterLast('.', "")?.lowercase().orEmpty()
    val mimeType = resolver.getType(uri)
        ?: MimeTypeMap.getSingleton().getMimeTypeFromExtension(pathExtension)
        ?: "application/octet-stream"
    // No known extension for the type and no path extension gives the name "<docType>.bin".
    val extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType)
        ?: pathExtension.ifEmpty { "bin" }
    val bytes = withContext(Dispatchers.IO) {
        resolver.openInputStream(uri)?.use { it.readBytes() }
    } ?: throw IOException("Could not read the $docType file")

    val part = MultipartBody.Part.createFormData(
        "file", "$docType.$extension", bytes.toRequestBody(mimeType.toMediaTypeOrNull())
    )
    val response = ApiClient.apiService.uploadLeadFile(part)
    val body = response.body()
    // The URL counts only if HTTP succeeded, status is true and the URL is non-blank.
    return body?.url?.takeIf { response.isSuccessful && body.status && it.isNotBlank() }
        ?: throw IOException(body?.message ?: "Upload of $docType failed (HTTP ${response.code()})")
}
