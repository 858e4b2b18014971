/*
 * Draws a top row with a back button at the start and, unless the submission is direct, a share
 * button at the end. The back button forwards straight to onBackClick. Tapping share calls
 * shareFirebaseProduct with the context, product, referral code and onShareClick callback.
 */
package com.lorlabex.category

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
internal fun FirebaseBankDetailsTopRow(
    onBackClick: () -> Unit,
    isDirectSubmit: Boolean,
    context: Context,
    product: FirebaseProduct,
    userReferralCode: String,
    onShareClick: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        IconButton(onClick = onBackClick) {
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = "Back",
                tint = Color.Black
            )
        }
        // The weighted Spacer takes all leftover width and pushes the share button to the far end.
        // When sharing is hidden, it only leaves empty space after the back button.
        Spacer(Modifier.weight(1f))
        // The share action is hidden for direct submissions
        if (!isDirectSubmit) {
            // Keying remember on all four inputs reuses the same click lambda across
            // recompositions. A new lambda is built only when one of the inputs changes, so the
            // lambda never shares with a stale product or referral code.
            IconButton(onClick = remember(context, product, userReferralCode, onShareClick) {
                { shareFirebaseProduct(context, product, userReferralCode, onShareClick) }
            }) {
                Icon(
                    imageVector = Icons.Default.Share,
                    contentDescription = "Share",
                    tint = Color.Black
                )
            }
        }
    }
}
