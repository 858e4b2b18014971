/*
 * Shows one category's products as a searchable, filterable list, followed by links to the other
 * categories. Products are fetched in a LaunchedEffect keyed on categoryName, and the state
 * holding them is keyed the same way. Switching category therefore resets the list to loading and
 * fetches again. Search and filter are applied in memory on every recomposition, so typing never
 * triggers a fetch. When nothing matches, an empty-state item comes before the category links.
 */
package com.lorlabex.bankData

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.lorlabex.category.FirebaseProduct
import com.lorlabex.category.FirebaseProductRepository
import com.lorlabex.category.ProductImageView
import com.lorlabex.category.TopSellingBadge
import com.lorlabex.category.formatCategoryName
import com.lorlabex.category.productCategories

/** The bank list's filters: every product, or only the featured ("top selling") ones. */
private val bankListFilters = listOf("ALL", "TOP SELLING")

/**
 * The active products of one category (getProductsByCategory with [categoryName], a key of
 * productCategories), narrowed by a name search and a filter, then the other categories. A
 * product's card opens it through onProductClick and its share icon shares it with [agentCode]
 * as the referral code; a tapped category goes to onCategoryChange.
 */
@Composable
fun BankListScreen(
    categoryName: String,
    onProductClick: (FirebaseProduct) -> Unit,
    onBack: () -> Unit,
    onGoToHome: () -> Unit,
    agentCode: String,
    onCategoryChange: (String) -> Unit
) {
    val context = LocalContext.current
    // null while the products load, so an empty category is told apart from loading.
    var products by remember(categoryName) { mutableStateOf<List<FirebaseProduct>?>(null) }
    // Not keyed on categoryName, so the search text and the chosen filter carry over when the
    // category changes.
    val searchQuery = remember { mutableStateOf("") }
    val selectedFilter = remember { mutableStateOf("ALL") }
    // A change of categoryName cancels this effect and starts a new fetch for the new category.
    LaunchedEffect(categoryName) {
        products = FirebaseProductRepository.getProductsByCategory(categoryName)
    }

    // The display name comes from productCategories. An id not listed there falls back to
    // formatCategoryName of the raw id.
    val title = productCategories.firstOrNull { it.id == categoryName }?.name ?: formatCategoryName(categoryName)
    val otherCategories = productCategories.filter { it.id != categoryName }
    val query = searchQuery.value.trim()
    // Works on orEmpty(), so shown is empty while loading, but the spinner branch below is taken
    // first. The search is a case-insensitive substring match on the name, and an empty query
    // matches every product. For example, "gold" matches "Gold Loan Plus".
    val shown = products.orEmpty().filter {
        (selectedFilter.value == "ALL" || it.isFeatured) && it.name.contains(query, ignoreCase = true)
    }

    // statusBarsPadding comes before background, so the grey fill starts below the status bar.
    Column(modifier = Modifier.fillMaxSize().statusBarsPadding().background(Color(0xFFF5F5F5))) {
        Surface(modifier = Modifier.fillMaxWidth(), color = Color.White) {
            Row(modifier = Modifier.fillMaxWidth().padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onBack) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back", tint = Color.Black)
                }
                Spacer(Modifier.width(4.dp))
                // weight(1f) lets the title take the space between the two icons, which pushes
                // Home to the end.
                Text(
                    text = title,
                    modifier = Modifier.weight(1f),
                    color = Color(0xFF2C3E50),
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold
                )
                IconButton(onClick = onGoToHome) {
                    Icon(Icons.Default.Home, contentDescription = "Home", tint = Color(0xFF1976D2))
                }
            }
        }

        Column(modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)) {
            OutlinedTextField(
                value = searchQuery.value,
                onValueChange = { searchQuery.value = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Search products") },
                leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
                singleLine = true,
                shape = RoundedCornerShape(12.dp)
            )
            // Each chip's label is also the value stored in selectedFilter, which the filter above
            // compares with "ALL".
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                bankListFilters.forEach { filter ->
                    FilterChip(
                        selected = selectedFilter.value == filter,
                        onClick = { selectedFilter.value = filter },
                        label = { Text(filter, fontSize = 12.sp) }
                    )
                }
            }
        }

        // Copied to a local so the null check smart-casts. A delegated var cannot be smart-cast.
        val loaded = products
        if (loaded == null) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = Color(0xFF1976D2))
            }
        } else {
            // weight(1f) gives the list whatever height is left below the header and search block,
            // and the list scrolls within it.
            LazyColumn(
                modifier = Modifier.weight(1f),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Keys are built from each product's id, so rows keep their identity when search
                // or filter removes or reorders items.
                items(
                    count = shown.size,
                    key = ItemKeyAt({ (it as FirebaseProduct).id }, shown),
                    contentType = ItemContentTypeAt(NoContentType, shown)
                ) { index ->
                    val product = shown[index]
                    BankProductCard(
                        product = product,
                        onClick = BankClickAction(onProductClick, product),
                        onShare = ShareAction(context, product, agentCode) {}
                    )
                }
                // With no match, the empty-state item and the other categories follow. Otherwise
                // only the categories follow, after a top spacer. An empty category and an
                // unmatched search both take the first branch.
                if (shown.isEmpty()) {
                    item { EmptyStateItem(title, searchQuery, selectedFilter)(this) }
                    item { OtherCategoriesItem(otherCategories, onCategoryChange)(this) }
                } else {
                    item { OtherCategoriesWithTopSpacer(otherCategories, onCategoryChange)(this) }
                }
            }
        }
    }
}

/**
 * One product of the list: the TOP SELLING mark when featured and the highlight text, then logo,
 * name, category and the share icon. The card itself opens the product.
 */
@Composable
private fun BankProductCard(product: FirebaseProduct, onClick: () -> Unit, onShare: () -> Unit) {
    // The whole card is clickable. The share IconButton inside takes its own taps, so sharing does
    // not also open the product.
    Card(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
    ) {
        // The weighted Spacer pushes the highlight to the right edge whether or not the badge is
        // shown.
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            if (product.isFeatured) TopSellingBadge()
            Spacer(Modifier.weight(1f))
            // A null, empty or whitespace-only highlight shows nothing, leaving the badge alone in
            // the row.
            if (!product.highlightText.isNullOrBlank()) {
                Text(
                    text = product.highlightText,
                    modifier = Modifier.padding(top = 8.dp, end = 12.dp),
                    color = Color(0xFF2E7D32),
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }
        Row(
            modifier = Modifier.fillMaxWidth().padding(start = 16.dp, end = 4.dp, top = 8.dp, bottom = 16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            ProductImageView(imageUrl = product.imageUrl, productName = product.name, size = 48.dp)
            Spacer(Modifier.width(12.dp))
            Column(modifier = Modifier.weight(1f)) {
                Text(product.name, color = Color(0xFF2C3E50), fontSize = 16.sp, fontWeight = FontWeight.Bold)
                // Shows the product's own category, formatted, which is not necessarily the
                // screen's title.
                Text(formatCategoryName(product.category), color = Color(0xFF1976D2), fontSize = 12.sp)
            }
            IconButton(onClick = onShare) {
                Icon(Icons.Default.Share, contentDescription = "Share ${product.name}", tint = Color(0xFF1976D2))
            }
        }
    }
}
