/*
 * Shows a lead's completion proof as a thumbnail. If the proof URL ends in ".pdf", it draws a
 * centred red PDF icon; otherwise it loads the URL as an image. The class implements the
 * composable ColumnScope function type, so an instance can be passed wherever such card content is
 * expected. Each invoke rereads the lead's URL.
 */
package com.lorlabex.lead

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PictureAsPdf
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.rememberAsyncImagePainter

/**
 * Card content for the completion-proof thumbnail: a PDF icon for PDF files,
 * otherwise the image itself.
 */
class CompletionProofContent(required_lead: Lead) : @Composable (ColumnScope) -> Unit {
    private val lead = required_lead

    @Composable
    override fun invoke(scope_column: ColumnScope) {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            // orEmpty turns a missing URL into "", which is not a PDF, so it takes the image
            // branch; lowercase lets "done.Pdf" match too.
            val isPdf = lead.completionProofUrl.orEmpty().lowercase().endsWith(".pdf")
            if (isPdf) {
                Icon(
                    imageVector = Icons.Default.PictureAsPdf,
                    contentDescription = null,
                    modifier = Modifier.size(30.dp),
                    tint = Color.Red
                )
            } else {
                // Crop scales the picture to cover the whole box and trims whatever overflows.
                Image(
                    painter = rememberAsyncImagePainter(lead.completionProofUrl),
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
            }
        }
    }
}
