/*
 * Shows the product's joining and renewal fees side by side as two equal-width fee cards, then
 * adds a 16 dp gap below the row.
 */
package com.lorlabex.category

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
internal fun LazyItemScope.FirebaseBankDetailsFeeRow(
    product: FirebaseProduct,
) {
    // The result destructures into two triples, one per card. Each triple's first, second and
    // third values become FeeCard's first, second and fourth arguments.
    val (joiningCardFee, renewalCardFee) = getProductCardDetails(
        product.category,
        product.joiningFee,
        product.renewalFee,
    )
    // Top alignment keeps both cards flush at the top when their contents give them different
    // heights.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top
    ) {
        // Weight 1f on both cards splits the width left after the 12 dp spacing evenly between
        // them. Only the fixed colour argument differs from the renewal card.
        FeeCard(
            joiningCardFee.first,
            joiningCardFee.second,
            Color(0xFF1976D2),
            joiningCardFee.third,
            Modifier.weight(1f)
        )
        FeeCard(
            renewalCardFee.first,
            renewalCardFee.second,
            Color(0xFF00BFA5),
            renewalCardFee.third,
            Modifier.weight(1f)
        )
    }
    Spacer(modifier = Modifier.height(16.dp))
}
