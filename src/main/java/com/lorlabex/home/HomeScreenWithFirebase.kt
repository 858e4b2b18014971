package com.lorlabex.home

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
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.EmojiEvents
import androidx.compose.material.icons.filled.Group
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.lorlabex.category.FirebaseProduct
import com.lorlabex.category.FirebaseProductRepository
import com.lorlabex.category.ProductImageView
import com.lorlabex.category.TopSellingBadge
import com.lorlabex.category.formatCategoryName
import com.lorlabex.category.productCategories

/**
 * The home tab's quick actions: the first four product categories, then the leaderboard and the
 * referrals. A tap hands categoryId to onCategoryClick.
 */
private val homeQuickActions: List<QuickAction> =
    productCategories.take(4).map { QuickAction(it.name, it.icon, it.accentColor, it.id) } + listOf(
        QuickAction("Leaderboard", Icons.Default.EmojiEvents, Color(0xFFFFA000), "leaderboard"),
        QuickAction("My Referrals", Icons.Default.Group, Color(0xFF00897B), "my_referrals")
    )

private val homeTestimonials = listOf(
    Testimonial("Rahul Sharma", "Insurance advisor", "Pune", "I add leads between client meetings and the payouts reach my bank on time."),
    Testimonial("Priya Nair", "Freelance partner", "Kochi", "Sharing credit cards with my network became a steady second income."),
    Testimonial("Amit Verma", "Shop owner", "Indore", "The app shows every lead's status, so I always know what to follow up.")
)

/**
 * The home tab: greeting, notification bell, balance card, banners (get_banners.php), quick
 * actions, the active featured products (get_products.php) and testimonials. A banner tap opens
 * its link; every other tap goes to the caller's callbacks.
 */
@Composable
fun HomeScreenWithFirebase(
    userName: String,
    totalBalance: String,
    onCategoryClick: (String) -> Unit,
    onProductClick: (FirebaseProduct) -> Unit,
    onViewAllClick: () -> Unit,
    onWalletClick: () -> Unit,
    onProfileClick: () -> Unit,
    onNotificationClick: () -> Unit
) {
    var banners by remember { mutableStateOf<List<Banner>>(emptyList()) }
    var featured by remember { mutableStateOf<List<FirebaseProduct>>(emptyList()) }
    var isLoading by remember { mutableStateOf(true) }

    LaunchedEffect(Unit) {
        banners = loadBanners()
        featured = FirebaseProductRepository.getAllFeaturedProducts()
        isLoading = false
    }

    LazyColumn(
        modifier = Modifier.fillMaxSize().background(Color(0xFFF5F5F5)),
        contentPadding = PaddingValues(bottom = 24.dp)
    ) {
        item { HomeHeader(userName, totalBalance, onWalletClick, onProfileClick, onNotificationClick) }
        if (banners.isNotEmpty()) {
            item {
                LazyRow(
                    contentPadding = PaddingValues(16.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    items(banners) { BannerCard(it) }
                }
            }
        }
        item { HomeSectionTitle("Quick Actions") }
        item { QuickActionGrid(onCategoryClick) }
        item {
            Row(
                modifier = Modifier.fillMaxWidth().padding(end = 8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Box(modifier = Modifier.weight(1f)) { HomeSectionTitle("Featured Products") }
                TextButton(onClick = onViewAllClick) { Text("View All", color = Color(0xFF0B46C7)) }
            }
        }
        when {
            isLoading -> item {
                Box(modifier = Modifier.fillMaxWidth().padding(24.dp), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = Color(0xFF0B46C7))
                }
            }
            featured.isEmpty() -> item {
                Text(
                    text = "No featured products right now",
                    color = Color.Gray,
                    fontSize = 14.sp,
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)
                )
            }
            else -> items(featured, key = { it.id }) { product ->
                FeaturedProductCard(product, onClick = { onProductClick(product) })
            }
        }
        item { HomeSectionTitle("What Partners Say") }
        item {
            LazyRow(
                contentPadding = PaddingValues(horizontal = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                items(homeTestimonials) { TestimonialCard(it) }
            }
        }
    }
}

@Composable
private fun HomeHeader(
    userName: String,
    totalBalance: String,
    onWalletClick: () -> Unit,
    onProfileClick: () -> Unit,
    onNotificationClick: () -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(bottomStart = 24.dp, bottomEnd = 24.dp))
            .background(Brush.verticalGradient(listOf(Color(0xFF0B46C7), Color(0xFF1976D2))))
            .statusBarsPadding()
            .padding(16.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The avatar shows the name's first letter and opens the profile.
            Box(
                modifier = Modifier
                    .size(44.dp)
                    .clip(CircleShape)
                    .background(Color.White.copy(alpha = 0.2f))
                    .clickable(onClick = onProfileClick),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = userName.firstOrNull()?.uppercaseChar()?.toString() ?: "?",
                    color = Color.White,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold
                )
            }
            Spacer(modifier = Modifier.width(12.dp))
            Column(modifier = Modifier.weight(1f)) {
                Text(text = "Welcome back,", color = Color.White.copy(alpha = 0.8f), fontSize = 13.sp)
                Text(text = userName, color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
            }
            IconButton(onClick = onNotificationClick) {
                Icon(Icons.Default.Notifications, contentDescription = "Notifications", tint = Color.White)
            }
        }
        Spacer(modifier = Modifier.height(16.dp))
        Card(
            modifier = Modifier.fillMaxWidth().clickable(onClick = onWalletClick),
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(containerColor = Color.White)
        ) {
            Row(modifier = Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(text = "Total Balance", color = Color.Gray, fontSize = 13.sp)
                    Text(text = totalBalance, color = Color(0xFF2C3E50), fontSize = 24.sp, fontWeight = FontWeight.Bold)
                }
                Text(text = "Wallet", color = Color(0xFF0B46C7), fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null, tint = Color(0xFF0B46C7))
            }
        }
    }
}

@Composable
private fun HomeSectionTitle(title: String) {
    Text(
        text = title,
        color = Color(0xFF2C3E50),
        fontSize = 18.sp,
        fontWeight = FontWeight.Bold,
        modifier = Modifier.padding(start = 16.dp, end = 16.dp, top = 16.dp, bottom = 8.dp)
    )
}

/** The image fills the card, with the title on a dark band at the bottom. */
@Composable
private fun BannerCard(banner: Banner) {
    val uriHandler = LocalUriHandler.current
    Card(
        modifier = Modifier
            .width(280.dp)
            .height(130.dp)
            .clickable(enabled = banner.link.isNotBlank()) { uriHandler.openUri(banner.link) },
        shape = RoundedCornerShape(16.dp)
    ) {
        Box(modifier = Modifier.fillMaxSize().background(Color(0xFF1976D2))) {
            AsyncImage(
                model = banner.imageUrl,
                contentDescription = banner.title,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
            if (banner.title.isNotBlank()) {
                Text(
                    text = banner.title,
                    color = Color.White,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier
                        .align(Alignment.BottomStart)
                        .fillMaxWidth()
                        .background(Color.Black.copy(alpha = 0.4f))
                        .padding(horizontal = 12.dp, vertical = 8.dp)
                )
            }
        }
    }
}

/** Three actions a row, each an icon on a light tint of its colour above its title. */
@Composable
private fun QuickActionGrid(onCategoryClick: (String) -> Unit) {
    Column(
        modifier = Modifier.padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        homeQuickActions.chunked(3).forEach { row ->
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                row.forEach { action ->
                    Column(
                        modifier = Modifier
                            .weight(1f)
                            .clip(RoundedCornerShape(12.dp))
                            .background(Color.White)
                            .clickable { onCategoryClick(action.categoryId) }
                            .padding(vertical = 12.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Box(
                            modifier = Modifier
                                .size(44.dp)
                                .clip(RoundedCornerShape(12.dp))
                                .background(action.color.copy(alpha = 0.12f)),
                            contentAlignment = Alignment.Center
                        ) {
                            Icon(action.icon, contentDescription = null, modifier = Modifier.size(24.dp), tint = action.color)
                        }
                        Spacer(modifier = Modifier.height(6.dp))
                        Text(
                            text = action.title,
                            color = Color(0xFF2C3E50),
                            fontSize = 12.sp,
                            textAlign = TextAlign.Center
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun FeaturedProductCard(product: FirebaseProduct, onClick: () -> Unit) {
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 6.dp)
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White)
    ) {
        TopSellingBadge()
        Row(
            modifier = Modifier.padding(start = 12.dp, end = 12.dp, bottom = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            ProductImageView(imageUrl = product.imageUrl, productName = product.name)
            Spacer(modifier = Modifier.width(12.dp))
            Column(modifier = Modifier.weight(1f)) {
                Text(text = product.name, color = Color(0xFF2C3E50), fontSize = 15.sp, fontWeight = FontWeight.Bold)
                Text(text = formatCategoryName(product.category), color = Color.Gray, fontSize = 12.sp)
                product.highlightText?.let {
                    Text(text = it, color = Color(0xFF2E7D32), fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
                }
            }
            Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null, tint = Color.Gray)
        }
    }
}

@Composable
private fun TestimonialCard(testimonial: Testimonial) {
    Card(
        modifier = Modifier.width(240.dp),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White)
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            Text(text = "“${testimonial.message}”", color = Color(0xFF2C3E50), fontSize = 13.sp)
            Spacer(modifier = Modifier.height(10.dp))
            Text(text = testimonial.name, color = Color(0xFF2C3E50), fontSize = 14.sp, fontWeight = FontWeight.Bold)
            Text(text = "${testimonial.role} · ${testimonial.location}", color = Color.Gray, fontSize = 12.sp)
        }
    }
}
