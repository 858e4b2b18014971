/*
 * Draws a bold white Close text button whose click sets the shared full-screen image URL to null,
 * and any composable reading fullScreenImageUrl recomposes after that change.
 */
package com.lorlabex.lead

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight

class FullScreenCloseButton(
    private val fullScreenImageUrl: MutableState<String?>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Close button for the full-screen image
        TextButton(onClick = { fullScreenImageUrl.value = null }) {
            Text(
                "Close",
                color = Color.White,
                fontWeight = FontWeight.Bold
            )
        }
    }
}
