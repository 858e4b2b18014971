/*
 * Shows the image at the given URL at full width and a fixed 300 dp height, with Coil loading it
 * asynchronously.
 */
package com.lorlabex.lead

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.rememberAsyncImagePainter

class FullScreenImage(private val url: String) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Load the image using Coil's painter
        val painter = rememberAsyncImagePainter(model = url)
        // With ContentScale.Fit, a 1000 by 500 image in a 400 dp wide, 300 dp high box scales by
        // 0.4 to 400 by 200 dp, keeping its aspect ratio.
        Image(
            painter = painter,
            contentDescription = "Full Image",
            modifier = Modifier
                .fillMaxWidth()
                .height(300.dp),
            contentScale = ContentScale.Fit // Ensure the image fits within the bounds
        )
    }
}
