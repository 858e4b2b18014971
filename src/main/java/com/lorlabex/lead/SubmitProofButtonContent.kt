/*
 * Draws the inner content of a submit button row: a small white progress spinner while an upload
 * runs, otherwise an upload icon, a gap and a bold label.
 */
package com.lorlabex.lead

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudUpload
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
internal fun RowScope.SubmitProofButtonContent(isUploading: MutableState<Boolean>) {
    // Reading the shared flag here makes the content recompose whenever it changes, for example
    // when submitProofs sets it to false in its finally block.
    if (isUploading.value) {
        CircularProgressIndicator(modifier = Modifier.size(20.dp), color = Color.White)
    } else {
        // The description is null because the label text beside it names the action.
        Icon(Icons.Default.CloudUpload, contentDescription = null, tint = Color.White)
        Spacer(modifier = Modifier.width(8.dp))
        Text("Submit Proofs", color = Color.White, fontWeight = FontWeight.Bold)
    }
}
