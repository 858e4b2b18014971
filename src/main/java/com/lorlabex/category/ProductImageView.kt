/*
 * Draws a square, rounded-corner product thumbnail and picks the image source from the prefix of
 * imageUrl. Inline base64 data URLs are decoded on the device. Plain http and https addresses are
 * loaded through Coil, with a spinner shown while loading. Any other value goes straight to
 * FallbackBox, a coloured placeholder that also appears when decoding or loading fails, so every
 * path fills the same clipped box.
 */
package com.lorlabex.category

import android.graphics.BitmapFactory
import android.util.Base64
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.compose.SubcomposeAsyncImage
import coil.request.CachePolicy
import coil.request.ImageRequest

@Composable
fun ProductImageView(
    imageUrl: String,
    productName: String,
    size: Dp = 56.dp,
    cornerRadius: Dp = 12.dp,
    fallbackColor: Color = Color(0xFF1976D2)
) {
    // One modifier is shared by every branch, including the loading and error slots, so the size
    // and corner clipping match whatever is shown.
    val modifier = Modifier
        .size(size)
        .clip(RoundedCornerShape(cornerRadius))

    when {
        imageUrl.startsWith("data:image") -> {
            // Inline data URL: decode the base64 payload once per URL
            val bitmap = remember(imageUrl) {
                // Malformed base64 throws and is caught here, while undecodable image bytes make
                // decodeByteArray return null; both cases end in the placeholder.
                runCatching {
                    // If "base64," is absent, substringAfter returns the whole string, which is
                    // then passed to the decoder as is.
                    val base64 = imageUrl.substringAfter("base64,")
                    val bytes = Base64.decode(base64, Base64.DEFAULT)
                    BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                }.getOrNull()
            }
            if (bitmap != null) {
                Image(
                    bitmap = bitmap.asImageBitmap(),
                    contentDescription = productName,
                    modifier = modifier,
                    contentScale = ContentScale.Crop
                )
            } else {
                FallbackBox(productName, modifier, fallbackColor)
            }
        }

        imageUrl.startsWith("http://") || imageUrl.startsWith("https://") -> {
            val context = LocalContext.current
            val imageRequest = ImageRequest.Builder(context)
                .data(imageUrl)
                .crossfade(true)
                .diskCachePolicy(CachePolicy.DISABLED)
                .allowHardware(false)
                .build()
            SubcomposeAsyncImage(
                model = imageRequest,
                contentDescription = productName,
                modifier = modifier,
                contentScale = ContentScale.Crop,
                loading = {
                    Box(
                        modifier = modifier.background(Color(0xFFE0E0E0)),
                        contentAlignment = Alignment.Center
                    ) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(size * 0.4f),
                            color = fallbackColor,
                            strokeWidth = 2.dp
                        )
                    }
                },
                error = {
                    FallbackBox(productName, modifier, fallbackColor)
                }
            )
        }

        else -> {
            FallbackBox(productName, modifier, fallbackColor)
        }
    }
}

@Composable
private fun FallbackBox(name: String, modifier: Modifier, color: Color) {
    Box(
        modifier = modifier.background(color),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = name.firstOrNull()?.uppercaseChar()?.toString() ?: "?",
            color = Color.White,
            style = MaterialTheme.typography.titleLarge
        )
    }
}
