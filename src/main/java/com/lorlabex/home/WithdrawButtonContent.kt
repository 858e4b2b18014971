/*
 * Fills a button row for the withdrawal submit action, showing one of two layouts depending on
 * isLoading. While loading it shows a 22 dp white spinner and "Submitting...". Otherwise it shows
 * a send icon and "Submit Withdrawal Request". Being a RowScope extension, it can only be called
 * from inside a row-style content lambda.
 */
package com.lorlabex.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Send
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// ── Submit Button ──────────────────────────────────────────────────────────────
@Composable
internal fun RowScope.WithdrawButtonContent(isLoading: Boolean) {
    // Both branches keep the same 10 dp spacer between the leading graphic and the label, so only
    // the graphic and text sizes change between states.
    if (isLoading) {
        CircularProgressIndicator(
            modifier  = Modifier.size(22.dp),
            color     = Color.White,
            strokeWidth = 2.dp
        )
        Spacer(Modifier.width(10.dp))
        Text("Submitting...", color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold)
    } else {
        // The content description is null, so accessibility treats the icon as decorative and
        // relies on the label beside it.
        Icon(Icons.Default.Send, null, Modifier.size(20.dp))
        Spacer(Modifier.width(10.dp))
        Text("Submit Withdrawal Request", color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold)
    }
}
