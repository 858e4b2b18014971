/*
 * Defines the fixed list of product categories and the screen that shows it: a white header with a
 * back arrow above a scrolling list of one card per category. The screen keeps no state of its
 * own. Both actions go straight to the caller's callbacks, a back tap to onBackClick and a card
 * tap to onViewAllLoans with that card's id. The order of productCategories is the order of the
 * cards on screen.
 */
package com.lorlabex.category

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Apartment
import androidx.compose.material.icons.filled.Business
import androidx.compose.material.icons.filled.CreditCard
import androidx.compose.material.icons.filled.FlashOn
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Savings
import androidx.compose.material.icons.filled.ShowChart
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The product categories in display order. Each id is the key of "bankList/{id}":
 * FirebaseProductRepository.getProductsByCategory matches it against the API's category names
 * ("credit_card" finds "Credit Card" and "Secured Credit Card", "lap" finds "LAP", "savings" finds
 * "Savings Account"), and no id matches another category's products.
 */
val productCategories: List<Category> = listOf(
    Category("credit_card", "Credit Cards", "Lifetime-free, rewards and cashback cards", Icons.Default.CreditCard, Color(0xFF1976D2)),
    Category("personal_loan", "Personal Loans", "Loans for any personal need", Icons.Default.Person, Color(0xFF00BFA5)),
    Category("instant_loan", "Instant Loans", "Small loans paid out the same day", Icons.Default.FlashOn, Color(0xFFFF9800)),
    Category("business_loan", "Business Loans", "Working capital and term loans", Icons.Default.Business, Color(0xFF6A1B9A)),
    Category("home_loan", "Home Loans", "Buy, build or renovate a home", Icons.Default.Home, Color(0xFF2E7D32)),
    Category("lap", "Loan Against Property", "Funds against a property you own", Icons.Default.Apartment, Color(0xFF5D4037)),
    Category("savings", "Savings Accounts", "Zero-balance and high-interest accounts", Icons.Default.Savings, Color(0xFF0B46C7)),
    Category("demat", "Demat Accounts", "Trading and investment accounts", Icons.Default.ShowChart, Color(0xFFD32F2F))
)

/**
 * The Category tab: every entry of productCategories; a tap hands the category's id to
 * onViewAllLoans, and the back arrow calls onBackClick.
 */
@Composable
fun CategoryScreen(
    onViewAllLoans: (categoryName: String) -> Unit,
    onBackClick: () -> Unit
) {
    // statusBarsPadding keeps the header below the system status bar, and the grey background
    // shows around and between the white cards.
    Column(
        modifier = Modifier.fillMaxSize().statusBarsPadding().background(Color(0xFFF5F5F5))
    ) {
        Surface(modifier = Modifier.fillMaxWidth(), color = Color.White) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The button's "Back" description is what screen readers announce for the
                // icon-only control.
                IconButton(onClick = onBackClick) {
                    Icon(
                        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                        contentDescription = "Back",
                        tint = Color.Black
                    )
                }
                Spacer(modifier = Modifier.width(4.dp))
                Text(text = "Categories", color = Color(0xFF2C3E50), fontSize = 20.sp, fontWeight = FontWeight.Bold)
            }
        }

        // weight(1f) gives the list all the height left under the header, so only the list scrolls
        // while the header stays fixed.
        LazyColumn(
            modifier = Modifier.weight(1f),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // The id is the item key, so ids must be unique within productCategories. LazyColumn
            // throws on a duplicate key.
            items(productCategories, key = { it.id }) { category ->
                CategoryCard(category = category, onClick = { onViewAllLoans(category.id) })
            }
        }
    }
}

/**
 * One tappable row: an accent-tinted icon tile, the name above a grey description, and a chevron
 * at the far end.
 */
@Composable
private fun CategoryCard(category: Category, onClick: () -> Unit) {
    // clickable sits on the card's modifier, so a tap anywhere on the card, including the icon and
    // chevron, calls onClick.
    Card(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White)
    ) {
        Row(
            modifier = Modifier.padding(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A 48dp rounded tile filled with the accent colour at 12% alpha, with the icon
            // centred in it.
            Box(
                modifier = Modifier
                    .size(48.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(category.accentColor.copy(alpha = 0.12f)),
                contentAlignment = Alignment.Center
            ) {
                // The icon has no content description, so screen readers skip it and read the name
                // text beside it instead.
                Icon(
                    imageVector = category.icon,
                    contentDescription = null,
                    modifier = Modifier.size(26.dp),
                    tint = category.accentColor
                )
            }
            Spacer(modifier = Modifier.width(14.dp))
            // weight(1f) makes the text column fill the space between the tile and the chevron,
            // which pushes the chevron to the right edge.
            Column(modifier = Modifier.weight(1f)) {
                Text(text = category.name, color = Color(0xFF2C3E50), fontSize = 16.sp, fontWeight = FontWeight.Bold)
                Text(text = category.description, color = Color.Gray, fontSize = 12.sp)
            }
            // The chevron is decorative, since the whole card handles the tap.
            Icon(
                imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
                contentDescription = null,
                tint = Color.Gray
            )
        }
    }
}
