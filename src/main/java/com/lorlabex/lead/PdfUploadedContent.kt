/*
 * Produces a column-scoped card body for an uploaded PDF: an icon, a heading, a hint and a button,
 * stacked and centered with fixed gaps between them. The button passes the URL in the shared state
 * to the platform URI handler, which opens it outside the app.
 */
package com.lorlabex.lead

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PictureAsPdf
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The state is read when the button is clicked, not when this block is built, so the click opens
 * whatever URL the state holds at that moment.
 */
internal fun pdfUploadedContent(
    showLightboxUrl: MutableState<String?>
): @Composable ColumnScope.() -> Unit = {

    // Card content shown when the uploaded document is a PDF; the button opens it in the browser.
    Column(
        modifier = Modifier.padding(24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Icon(
            imageVector = Icons.Filled.PictureAsPdf,
            contentDescription = null,
            modifier = Modifier.size(80.dp),
            tint = Color.Red
        )
        Spacer(Modifier.height(16.dp))
        Text(
            "PDF Document Uploaded",
            color = Color(0xFF1A1A2E),
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold
        )
        Spacer(Modifier.height(8.dp))
        Text(
            "Click below to open in your browser:",
            color = Color.Gray,
            fontSize = 12.sp
        )
        Spacer(Modifier.height(16.dp))

        // The handler is read here because composition locals can only be read during composition,
        // while openUri runs later inside the click callback.
        val uriHandler = LocalUriHandler.current
        // Keying remember on uriHandler keeps the same click lambda across recompositions and
        // builds a new one only when the handler changes.
        Button(
            onClick = remember(uriHandler) {
                {
                    // The !! throws NullPointerException if the state holds null at the moment of
                    // the click.
                    uriHandler.openUri(showLightboxUrl.value!!)
                }
            },
            content = {
                Text("Open PDF")
            }
        )
    }
}
