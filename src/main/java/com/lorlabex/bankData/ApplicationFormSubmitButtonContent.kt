/*
 * Draws the inside of the submit button, switching between an idle look and a busy look.
 * isSubmitting is the same state that submitApplication raises and lowers, so the button follows
 * the request as it runs. isDirectSubmit only changes the wording, in both looks, between adding a
 * lead and submitting an application.
 */
package com.lorlabex.bankData

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun RowScope.ApplicationFormSubmitButtonContent(
    isDirectSubmit   : Boolean,
    isSubmitting     : MutableState<Boolean>
) {
    val submitBtnText = if (isDirectSubmit) {
        "Add Lead"
    } else {
        "Submit Application"
    }
    val submittingText = if (isDirectSubmit) {
        "Adding..."
    } else {
        "Submitting..."
    }
    // Reading the state's value here makes this content recompose whenever it changes, so the
    // spinner appears and disappears without other wiring.
    if (isSubmitting.value) {
        CircularProgressIndicator(
            modifier    = Modifier.size(24.dp),
            color       = Color.White,
            strokeWidth = 2.dp
        )
        Spacer(Modifier.width(12.dp))
        Text(
            text       = submittingText,
            fontSize   = 16.sp,
            fontWeight = FontWeight.Bold
        )
    } else {
        // A null content description marks the icon as decorative, so accessibility services read
        // only the text beside it.
        Icon(
            Icons.Default.CheckCircle,
            null,
            modifier = Modifier.size(20.dp)
        )
        Spacer(Modifier.width(10.dp))
        Text(
            text       = submitBtnText,
            fontSize   = 16.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
