/*
 * Builds a column-scoped composable block that loads the URL held in the shared lightbox state
 * with Coil and draws it as a full-width square image, scaled to fit.
 */
package com.lorlabex.lead

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import coil.compose.rememberAsyncImagePainter

/**
 * The state is read during composition, so setting a new URL recomposes this block and gives the
 * painter a new model to load.
 */
internal fun pdfPreviewImage(showLightboxUrl: MutableState<String?>): @Composable ColumnScope.() -> Unit = {
    // Card content that loads the document URL as a square, full-width image.

    Image(
        painter = rememberAsyncImagePainter(showLightboxUrl.value),
        contentDescription = null,
        contentScale = ContentScale.Fit,
        modifier = Modifier
            .fillMaxWidth()
            .aspectRatio(1f)
    )

}
