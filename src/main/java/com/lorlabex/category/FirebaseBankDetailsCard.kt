/*
 * Renders one lazy-list item as a full-width white card with 20 dp rounded corners that wraps the
 * product badge, then adds a 16 dp gap below it.
 */
package com.lorlabex.category

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.GenericShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
internal fun LazyItemScope.FirebaseBankDetailsCard(
    product: FirebaseProduct,
    slopedBadgeShape: GenericShape,
    badgeBgColor: Color
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(20.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White)
    ) {
        // The sloped shape and badge colour are passed straight through, so this card only
        // supplies the container around the badge.
        FirebaseBankDetailsCardBadge(product, slopedBadgeShape, badgeBgColor)
    }
    // The Spacer sits outside the Card, so the gap separates items instead of enlarging the white
    // surface.
    Spacer(modifier = Modifier.height(16.dp))
}
