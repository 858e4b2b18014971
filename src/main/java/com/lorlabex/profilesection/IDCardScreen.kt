/*
 * Renders a partner ID card from UserData and turns it into a PNG that is either saved to the
 * shared Pictures collection or handed to a share chooser. The actions below the card capture it
 * through the shared CaptureController and write the result into capturedBitmap. A LaunchedEffect
 * keyed on that bitmap then does the file work on the IO dispatcher and clears the bitmap again.
 * isDownloading is the only thing that tells the effect which path to take. So it must be set
 * before the bitmap arrives, and reset after a save or after a failed capture.
 */
package com.lorlabex.profilesection

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.provider.MediaStore
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.FileProvider
import com.lorlabex.model.UserData
import dev.shreyaspatil.capturable.capturable
import dev.shreyaspatil.capturable.controller.CaptureController
import dev.shreyaspatil.capturable.controller.rememberCaptureController
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

/**
 * The partner's ID card with Download and Share below it. The actions capture the card into
 * capturedBitmap; this screen then saves it to Pictures (when isDownloading is set) or shares it,
 * and clears the bitmap.
 */
@Composable
fun IDCardScreen(userData: UserData, onBack: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val captureController = rememberCaptureController()
    // Read by the effect when a bitmap arrives: true picks saving, false picks sharing.
    val isDownloading = remember { mutableStateOf(false) }
    val capturedBitmap = remember { mutableStateOf<Bitmap?>(null) }

    // Keyed on the bitmap itself, so the effect restarts each time a capture lands. It also
    // restarts when the bitmap is set back to null, and that run returns at once on the next line.
    LaunchedEffect(capturedBitmap.value) {
        val bitmap = capturedBitmap.value ?: return@LaunchedEffect
        if (isDownloading.value) {
            val saved = withContext(Dispatchers.IO) { saveToPictures(context, bitmap) }
            showToast(context, if (saved) "ID card saved to Pictures" else "Could not save the ID card")
            // Reset here so that a later Share capture, which leaves the flag alone, takes the
            // share branch.
            isDownloading.value = false
        } else {
            val uri = withContext(Dispatchers.IO) {
                // The share copy always goes to the same cache path, so each share overwrites the
                // last one. mkdirs creates the images folder on first use.
                val file = File(context.cacheDir, "images/id_card.png").apply { parentFile?.mkdirs() }
                // PNG is lossless, so the quality argument of 100 does not change the output.
                file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                // FileProvider only serves the file when this authority matches a provider
                // declared in the manifest and the cache images folder is among its configured
                // paths; otherwise getUriForFile throws.
                FileProvider.getUriForFile(context, "com.lorlabex.fileprovider", file)
            }
            val send = Intent(Intent.ACTION_SEND).apply {
                type = "image/png"
                putExtra(Intent.EXTRA_STREAM, uri)
                // Lets the app picked in the chooser read the content URI without holding any
                // storage permission.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            context.startActivity(Intent.createChooser(send, "Share ID Card"))
        }
        // Dropping the bitmap releases the captured image and puts the key back to null for the
        // next capture.
        capturedBitmap.value = null
    }

    ProfileSectionPage("ID Card", onBack) {
        Column(modifier = Modifier.verticalScroll(rememberScrollState()).padding(16.dp)) {
            // Only this card carries the capturable modifier, so the captured image holds the card
            // and not the buttons below it.
            Card(
                modifier = Modifier.fillMaxWidth().capturable(captureController),
                shape = RoundedCornerShape(16.dp),
                elevation = CardDefaults.cardElevation(defaultElevation = 4.dp)
            ) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(Brush.verticalGradient(listOf(ProfileInk, Color(0xFF1976D2))))
                        .padding(20.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(4.dp)
                ) {
                    Text(APP_NAME, color = Color(0xFFF5A623), fontSize = 14.sp, fontWeight = FontWeight.Bold)
                    Text("Partner ID Card", color = Color.White, fontSize = 12.sp)
                    Spacer(modifier = Modifier.height(8.dp))
                    Box(
                        modifier = Modifier.size(64.dp).clip(CircleShape).background(Color.White),
                        contentAlignment = Alignment.Center
                    ) {
                        // The first letter of the name, upper-cased, serves as an avatar; an empty
                        // name shows a question mark.
                        Text(userData.fullName.firstOrNull()?.uppercase() ?: "?", color = ProfileInk, fontSize = 28.sp, fontWeight = FontWeight.Bold)
                    }
                    Spacer(modifier = Modifier.height(8.dp))
                    Text(userData.fullName, color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                    Text("Agent Code: ${userData.agentCode}", color = Color.White, fontSize = 14.sp)
                    Text(userData.phone, color = Color.White, fontSize = 14.sp)
                    Text(userData.email, color = Color.White, fontSize = 14.sp)
                    // Only the label text from kycLabel is used here; the card keeps its own
                    // orange instead of the status colour.
                    Text("KYC: ${kycLabel(userData.kycStatus).first}", color = Color(0xFFF5A623), fontSize = 13.sp)
                }
            }
            // IDCardActions is given the scope, the controller and both states, so the captures it
            // starts reach the effect above.
            with(IDCardActions(scope, captureController, isDownloading, capturedBitmap)) { invoke() }
        }
    }
}

/** Captures the card for a download: sets isDownloading and puts the image in capturedBitmap. */
suspend fun downloadCapture(
    captureController: CaptureController,
    isDownloading: MutableState<Boolean>,
    capturedBitmap: MutableState<Bitmap?>
) {
    // Set before the capture so the effect already sees true when the bitmap lands in
    // capturedBitmap.
    isDownloading.value = true
    capturedBitmap.value = captureOrNull(captureController)
    // A failed capture leaves no bitmap and so triggers no effect run, which is why the flag is
    // cleared here instead.
    if (capturedBitmap.value == null) isDownloading.value = false
}

/** Captures the card for sharing into capturedBitmap, leaving isDownloading unset. */
suspend fun shareCapture(captureController: CaptureController, capturedBitmap: MutableState<Bitmap?>) {
    // isDownloading is not touched here. The effect takes the share branch only because a finished
    // or failed download has reset it.
    capturedBitmap.value = captureOrNull(captureController)
}

private suspend fun captureOrNull(captureController: CaptureController): Bitmap? = try {
    // captureAsync gives a Deferred image of the composable. Awaiting it suspends until the
    // capture finishes, and the result is converted to an Android Bitmap.
    captureController.captureAsync().await().asAndroidBitmap()
} catch (e: Exception) {
    // Any exception from the capture becomes null, which both callers treat as no image.
    null
}

/** Writes the PNG into Pictures/Lorlabex through MediaStore; false when the store refuses it. */
private fun saveToPictures(context: Context, bitmap: Bitmap): Boolean = try {
    val values = ContentValues().apply {
        // The current time in milliseconds keeps the name of each saved file distinct from earlier
        // saves.
        put(MediaStore.Images.Media.DISPLAY_NAME, "id_card_${System.currentTimeMillis()}.png")
        put(MediaStore.Images.Media.MIME_TYPE, "image/png")
        // RELATIVE_PATH is only available from Android 10 (API 29). On older versions the column
        // is left out and the store chooses the folder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/Lorlabex")
    }
    val resolver = context.contentResolver
    val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
    // True only when insert returns a row, the stream opens and compress reports success. A null
    // stream makes the use-call null, which is not equal to true.
    uri != null && resolver.openOutputStream(uri)?.use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) } == true
} catch (e: Exception) {
    false
}
