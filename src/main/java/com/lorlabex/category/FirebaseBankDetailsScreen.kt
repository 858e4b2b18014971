/*
 * Shows one product's detail screen in Compose: a fixed white toolbar, a scrolling list, and a
 * fixed bottom bar whose button sends the user into the lead flow. The list is built from the
 * product in order: header card, fee row, then the features, benefits and eligibility sections,
 * each only when its list has entries. isDirectSubmit is worked out once from the category and
 * redirect URL; the toolbar and the bottom bar both use it. When it is false the button sets
 * showImportantNotice, and the dialog's Continue calls onApplyClick. formatCategoryName and
 * getProductCardDetails turn free-text category strings into display labels by matching
 * substrings, so the order of their branches decides the result.
 */
package com.lorlabex.category

import android.graphics.Color as AndroidColor
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.GenericShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.CreditCard
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Receipt
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.TrendingUp
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Minimum width of the highlight badge, so a short text such as "NEW" still gives the sloped shape
 * room for its slanted edge.
 */
private val EarnBadgeSlotWidth = 72.dp

// ── Main Screen ────────────────────────────────────────────────────────────────
@Composable
fun FirebaseBankDetailsScreen(
    product: FirebaseProduct,
    onApplyClick: () -> Unit,
    onBackClick: () -> Unit,
    onShareClick: () -> Unit,
    userReferralCode: String = ""
) {
    // Dialog States
    var showImportantNotice by remember { mutableStateOf(false) }

    // Context for intents
    val context = LocalContext.current

    // Demat Account Check
    val categoryLower = product.category.lowercase()
    
    // Category check result is not used; share-only mode is off for every category
    val isDematOrSavingOrCredit = categoryLower.contains("demat") || 
        categoryLower.contains("saving") || 
        categoryLower.contains("savings") || 
        categoryLower.contains("credit")
    
    val showOnlyShare = false
    
    // UI Logic for buttons drawer
    val isDirectSubmit = remember(product.category, product.redirectUrl) {
        // Lowercasing and trimming let the substring checks below match "Home Loan", " HOME LOAN"
        // and "home_loan" the same way.
        val rawCategory = (product.category ?: "").lowercase().trim()
        val isHomeOrVehicle = rawCategory.contains("home") || rawCategory.contains("lap") || rawCategory.contains("property")
        val isPersonalOrBusiness = rawCategory.contains("personal") || rawCategory.contains("business")
        // A direct submit happens for any home, lap or property category, and for personal or
        // business only when the product lacks a valid redirect URL. For example, "Business Loan"
        // with hasValidRedirectUrl false gives true, with it true gives false, and "Credit Card"
        // always gives false.
        isHomeOrVehicle || (isPersonalOrBusiness && !product.hasValidRedirectUrl)
    }

    // Parse badge color safely
    val badgeBgColor = remember(product.highlightColor) {
        // parseColor throws on input it cannot read, and the catch turns every such failure into
        // the default blue instead of a crash.
        try {
            if (!product.highlightColor.isNullOrBlank()) {
                val hex = product.highlightColor.trim()
                // A "#" is added when missing, so "FF5722" becomes "#FF5722". A value that is not
                // 6 or 8 hex digits, such as "abc", still fails to parse and falls back to blue.
                val cleanHex = if (hex.startsWith("#")) hex else "#$hex"
                // parseColor returns an ARGB Int, which the Compose Color(Int) constructor takes
                // directly. Because the call is inside remember keyed on highlightColor, it reruns
                // only when that value changes.
                Color(AndroidColor.parseColor(cleanHex))
            } else Color(0xFF1976D2)
        } catch (e: Exception) { Color(0xFF1976D2) }
    }
    

    

    
    // Sloped badge shape: top-left edge cut at an angle
    val slopedBadgeShape = GenericShape { size, _ ->
        moveTo(size.height * 0.55f, 0f) // Start top sloping edge
        lineTo(size.width, 0f)         // Go right top edge
        lineTo(size.width, size.height) // Go right down
        lineTo(0f, size.height)        // Bottom left down cut end
        // close() draws the line from the bottom-left corner back to the start point, and that
        // line is the slanted left edge. With a 30px-tall badge it runs from (0,30) to (16.5,0),
        // so the slant keeps the same angle at any badge width.
        close()
    }

    // ── Main Layout Structure ──────────────────────────────────────
    Column(
        modifier = Modifier.fillMaxSize().statusBarsPadding().background(Color(0xFFF5F5F5)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // 1. Fixed header (toolbar with back button)
        Surface(
            modifier = Modifier.fillMaxWidth(),
            color = Color.White,
            tonalElevation = 0.dp,
            shadowElevation = 0.dp
        ) {
            // The toolbar gets the same isDirectSubmit value as the bottom bar, so the two cannot
            // disagree about which flow this product uses.
            FirebaseBankDetailsTopRow(
                onBackClick = onBackClick,
                isDirectSubmit = isDirectSubmit,
                context = context,
                product = product,
                userReferralCode = userReferralCode,
                onShareClick = onShareClick
            )
        }

        // 2. Scrollable details list
        LazyColumn(
            modifier = Modifier
                .weight(1f)
                .navigationBarsPadding(),
            contentPadding = PaddingValues(
                start = 16.dp, 
                top = 16.dp, 
                end = 16.dp, 
                bottom = 90.dp
            ),
        ) {
            // 1. Header Card (Logo, Name, Category Badges, Description)
            item {
                // The shape and color are built once above and passed down, so the header card
                // does not parse the color or create the path itself.
                FirebaseBankDetailsCard(
                    product = product,
                    slopedBadgeShape = slopedBadgeShape,
                    badgeBgColor = badgeBgColor
                )
            }

            // 2. Rate & Offer Cards
            item {
                FirebaseBankDetailsFeeRow(product = product)
            }

            // 3. Features section
            if (product.features.isNotEmpty()) {
                // Header, one lazy item per entry, then footer are emitted only for a non-empty
                // list, so no section ever shows a header with nothing under it.
                item { FeaturesHeader() }
                items(product.features) { feature -> FeatureItem(feature = feature) }
                item { FeaturesFooter() }
            }

            // 4. Benefits section
            if (product.benefits.isNotEmpty()) {
                // Same pattern as features: the orange header and footer appear only when there is
                // at least one benefit.
                item { BenefitsHeader() }
                items(product.benefits) { benefit -> BenefitItem(benefit = benefit) }
                item { BenefitsFooter() }
            }

            // 5. Eligibility Criteria section
            if (product.eligibility.isNotEmpty()) {
                // Eligibility has no footer; the BottomSpacer that follows closes the list
                // instead.
                item { EligibilityHeader() }
                items(product.eligibility) { criteria -> EligibilityItem(criteria = criteria) }
            }

            // This 24dp comes on top of the 90dp bottom content padding, so the last entry can
            // scroll well clear of the bottom bar's top edge.
            item { BottomSpacer() }
        }

        // 3. Fixed bottom bar
        Surface(
            modifier = Modifier.fillMaxWidth(),
            color = Color.White,
            tonalElevation = 0.dp,
            shadowElevation = 8.dp
        ) {
            // The bottom bar follows the weighted LazyColumn in the outer Column. The list's
            // weight(1f) gives it only the height left over after the toolbar and this bar, so the
            // bar stays pinned.
            Column(
                modifier = Modifier.fillMaxWidth().padding(16.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // isDirectSubmit chooses the title. Direct-submit products read "Ready to Add
                // Lead?" and all others "Ready to Apply?", although both buttons carry the same
                // "Add Lead" label.
                Text(
                    text = when {
                        showOnlyShare -> "Ready to Share?"
                        isDirectSubmit -> "Ready to Add Lead?"
                        else -> "Ready to Apply?"
                    }, color = Color(0xFF2C3E50), fontSize = 18.sp, fontWeight = FontWeight.Bold
                )

                Spacer(Modifier.height(12.dp))

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // The direct-submit branch calls onApplyClick at once; the last branch opens the
                    // important notice, whose Continue calls it. The share-only branch shares through
                    // shareFirebaseProduct and passes onShareClick along.
                    if (showOnlyShare) {
                        Button(
                            onClick = {
                                shareFirebaseProduct(context, product, userReferralCode, onShareClick)
                            },
                            modifier = Modifier.fillMaxWidth().height(56.dp),
                            shape = RoundedCornerShape(16.dp),
                            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF00BFA5))
                        ) {
                            ShareButtonLabel()
                        }
                    } else if (isDirectSubmit) {
                        // This path skips the notice entirely: one tap calls onApplyClick.
                        Button(
                            onClick = {
                                onApplyClick()
                            },
                            modifier = Modifier.fillMaxWidth().height(56.dp),
                            shape = RoundedCornerShape(16.dp),
                            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF1976D2))
                        ) {
                            ApplyButtonLabel()
                        }
                    } else {
                        // The tap only sets state. The dialog itself is composed after the outer
                        // Column, and recomposition shows it there.
                        Button(
                            onClick = {
                                showImportantNotice = true
                            },
                            modifier = Modifier.fillMaxWidth().height(56.dp),
                            shape = RoundedCornerShape(16.dp),
                            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF1976D2))
                        ) {
                            ApplyButtonLabel()
                        }
                    }
                }
                Spacer(Modifier.height(8.dp))

                Text(
                    text = if (showOnlyShare) "Share with your network" else "Application process takes 5-10 minutes",
                    color = Color.Gray, fontSize = 12.sp
                )
            }
        }
    }

    // showImportantNotice is held with remember rather than rememberSaveable, so an open notice
    // closes if the activity is recreated.
    if (showImportantNotice) {
        // Both callbacks clear the flag. Continue clears it before calling onApplyClick, so the
        // dialog is already gone when the apply flow starts.
        ImportantNoticeDialog(
            onDismiss = { showImportantNotice = false },
            onContinue = {
                showImportantNotice = false
                onApplyClick()
            }
        )
    }
}

@Composable
fun FeatureItem(feature: String) {
    // The stripLeadingEmoji result is cached for each feature string. BenefitItem and
    // EligibilityItem show their text as given, without this step.
    val cleanText = remember(feature) { stripLeadingEmoji(feature) }
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 6.dp),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = Color(0xFF00BFA5).copy(alpha = 0.05f))
    ) {
        Row(
            modifier = Modifier.padding(14.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(
                modifier = Modifier
                    .size(24.dp)
                    .clip(CircleShape)
                    .background(Color(0xFFE0F7F4)),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    imageVector = Icons.Default.CheckCircle,
                    contentDescription = null,
                    modifier = Modifier.size(18.dp),
                    tint = Color(0xFF00BFA5)
                )
            }
            Spacer(modifier = Modifier.width(12.dp))
            Text(
                text = cleanText,
                color = Color(0xFF2C3E50),
                fontSize = 14.sp,
                lineHeight = 20.sp
            )
        }
    }
}

@Composable
fun FeeCard(title: String, amount: String, color: Color, icon: ImageVector, modifier: Modifier = Modifier) {
    Card(
        modifier = modifier,
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = color.copy(alpha = 0.08f))
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    imageVector = icon,
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    tint = color
                )
                Spacer(modifier = Modifier.width(6.dp))
                Text(text = title, color = Color.Gray, fontSize = 12.sp)
            }
            Spacer(modifier = Modifier.height(8.dp))
            // The amount is shown as passed in. getProductCardDetails, for example, turns a blank
            // fee into "Zero" before it gets here.
            Text(text = amount, color = color, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        }
    }
}

@Composable
fun BenefitItem(benefit: String) {
    // Same card layout as FeatureItem, but with an orange star placed straight on the card instead
    // of a check inside a tinted circle.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 6.dp),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = Color(0xFFFF9800).copy(alpha = 0.05f))
    ) {
        Row(
            modifier = Modifier.padding(14.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                imageVector = Icons.Default.Star,
                contentDescription = null,
                modifier = Modifier.size(22.dp),
                tint = Color(0xFFFF9800)
            )
            Spacer(modifier = Modifier.width(12.dp))
            Text(
                text = benefit,
                color = Color(0xFF2C3E50),
                fontSize = 14.sp,
                lineHeight = 20.sp
            )
        }
    }
}

@Composable
fun EligibilityItem(criteria: String) {
    // Blue counterpart of FeatureItem. Unlike the other two items, its text has no lineHeight set,
    // so wrapped criteria use the default spacing.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 6.dp),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = Color(0xFF1976D2).copy(alpha = 0.05f))
    ) {
        Row(
            modifier = Modifier.padding(14.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(
                modifier = Modifier
                    .size(24.dp)
                    .clip(CircleShape)
                    .background(Color(0xFFE3F2FD)),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    imageVector = Icons.Default.CheckCircle,
                    contentDescription = null,
                    modifier = Modifier.size(18.dp),
                    tint = Color(0xFF1976D2)
                )
            }
            Spacer(modifier = Modifier.width(12.dp))
            Text(
                text = criteria,
                color = Color(0xFF2C3E50),
                fontSize = 14.sp
            )
        }
    }
}

/**
 * Checks run top to bottom and the first substring match wins. "Secured Credit Card" hits "credit"
 * and becomes "Credit Card". "instant_loan" is matched before "personal loan", which needs a
 * space, so "personal_loan" falls through to the else branch. That branch returns the input
 * unchanged, keeping its original case.
 */
fun formatCategoryName(category: String): String {
    val lowerCat = category.lowercase()
    return when {
        lowerCat.contains("credit card") -> "Credit Card"
        // This branch covers everything "credit card" does plus "credit" alone, so any category
        // containing "credit" shows as "Credit Card".
        lowerCat.contains("credit") -> "Credit Card"
        lowerCat.contains("instant_loan") -> "Instant Loan"
        lowerCat.contains("personal loan") -> "Personal Loan"
        lowerCat.contains("insurance") -> "Insurance"
        lowerCat.contains("home loan") -> "Home Loan"
        lowerCat.contains("business loan") -> "Business Loan"
        lowerCat.contains("demat") -> "Demat Account"
        lowerCat.contains("saving") -> "Savings Account"
        lowerCat.contains("education") -> "Education Loan"
        // "auto" is a plain substring test, so any category containing those four letters gets
        // this label.
        lowerCat.contains("auto") -> "Auto Loan"
        else -> category
    }
}

@Composable
fun TopSellingBadge(modifier: Modifier = Modifier, text: String = "TOP SELLING") {
    Row(
        modifier = modifier.padding(start = 12.dp, top = 8.dp, end = 8.dp, bottom = 4.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier
                .size(7.dp)
                .clip(CircleShape)
                .background(Color(0xFF0B46C7))
        )
        Spacer(modifier = Modifier.width(6.dp))
        Text(
            text = text.uppercase(),
            color = Color(0xFF0B46C7),
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold,
            letterSpacing = 0.5.sp
        )
    }
}



// ── Important Notice Dialog ───────────────────────────────────────────────────
@Composable
fun ImportantNoticeDialog(onDismiss: () -> Unit, onContinue: () -> Unit) {
    val shape = RoundedCornerShape(20.dp)
    // onDismiss covers Cancel, a back press and a tap outside the dialog. Only the Continue button
    // calls onContinue.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Button(onClick = onContinue, shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF1976D2))) {
                ContinueButtonLabel()
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                DismissButtonLabel()
            }
        },
        icon = { DialogIcon() },
        title = { DialogTitle() },
        text  = { DialogText() },
        shape = shape
    )
}

/**
 * Returns two (title, value, icon) triples. The first always carries joiningFee and the second
 * renewalFee, so the category only changes the labels and icons. For example, ("Secured Credit
 * Card", "", "50000") gives ("Minimum Deposit", "Zero", Lock) and ("Credit Limit", "50000",
 * CreditCard).
 */
fun getProductCardDetails(category: String, joiningFee: String, renewalFee: String): Pair<Triple<String, String, ImageVector>, Triple<String, String, ImageVector>> {
    val catLower = category.lowercase()
    // ifBlank also catches whitespace-only values, so "  " shows as "Zero" just like "".
    val jFee = joiningFee.ifBlank { "Zero" }
    val rFee = renewalFee.ifBlank { "Zero" }

    return when {
        // The "secured" exclusion is needed here: without it, a secured credit card would match
        // this branch first and never reach the deposit and limit labels below.
        catLower.contains("credit") && !catLower.contains("secured") -> {
            Pair(
                Triple("Joining Fee", jFee, Icons.Default.CreditCard),
                Triple("Annual Fee", rFee, Icons.Default.Refresh)
            )
        }
        catLower.contains("secured") -> {
            Pair(
                Triple("Minimum Deposit", jFee, Icons.Default.Lock),
                Triple("Credit Limit", rFee, Icons.Default.CreditCard)
            )
        }
        (catLower.contains("instant_loan") || catLower.contains("instant")) -> {
            Pair(
                Triple("Processing Fee", jFee, Icons.Default.Receipt),
                Triple("Interest Rate", rFee, Icons.Default.TrendingUp)
            )
        }
        catLower.contains("personal") -> {
            Pair(
                Triple("Processing Fee", jFee, Icons.Default.Receipt),
                Triple("Interest Rate", rFee, Icons.Default.TrendingUp)
            )
        }
        catLower.contains("business") -> {
            Pair(
                Triple("Processing Fee", jFee, Icons.Default.Receipt),
                Triple("Interest Rate", rFee, Icons.Default.TrendingUp)
            )
        }
        catLower.contains("home") -> {
            Pair(
                Triple("Processing Fee", jFee, Icons.Default.Receipt),
                Triple("Interest Rate", rFee, Icons.Default.TrendingUp)
            )
        }
        (catLower.contains("lap") || catLower.contains("property")) -> {
            Pair(
                Triple("Processing Fee", jFee, Icons.Default.Receipt),
                Triple("Interest Rate", rFee, Icons.Default.TrendingUp)
            )
        }
        (catLower.contains("demat")) -> {
            Pair(
                Triple("Goal", jFee, Icons.Default.Star),
                Triple("Trade", rFee, Icons.Default.TrendingUp)
            )
        }
        (catLower.contains("saving")) -> {
            Pair(
                Triple("Initial Deposit", jFee, Icons.Default.Lock),
                Triple("Interest Rate", rFee, Icons.Default.TrendingUp)
            )
        }
        (catLower.contains("insurance")) -> {
            Pair(
                Triple("Premium", jFee, Icons.Default.Star),
                Triple("Coverage", rFee, Icons.Default.Info)
            )
        }
        else -> {
            Pair(
                Triple("Processing Fee", jFee, Icons.Default.Receipt),
                Triple("Interest Rate", rFee, Icons.Default.TrendingUp)
            )
        }
    }
}

// ── Header Card Content ───────────────────────────────────────────────────────
/**
 * Content of the header card: the TOP SELLING mark (featured products only) and the highlight text
 * on the sloped badge, then logo, name and category, then the description lines. A product with no
 * highlight text shows no badge.
 */
@Composable
internal fun FirebaseBankDetailsCardBadge(
    product: FirebaseProduct,
    slopedBadgeShape: GenericShape,
    badgeBgColor: Color
) {
    // Both marks sit in one full-width Box: TOP SELLING at the top start and the highlight badge
    // at the top end.
    Box(modifier = Modifier.fillMaxWidth()) {
        if (product.isFeatured) {
            TopSellingBadge(modifier = Modifier.align(Alignment.TopStart))
        }
        if (!product.highlightText.isNullOrBlank()) {
            // The modifier order matters. widthIn sets the minimum size, then clip and background
            // fill only the sloped shape, and padding comes last so the colored area includes it.
            // The larger start padding (18dp against 12dp) keeps the text clear of the slanted
            // edge.
            Text(
                text = product.highlightText,
                color = Color.White,
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .widthIn(min = EarnBadgeSlotWidth)
                    .clip(slopedBadgeShape)
                    .background(badgeBgColor)
                    .padding(start = 18.dp, top = 6.dp, end = 12.dp, bottom = 6.dp)
            )
        }
    }
    Row(
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The logo sits on the left and the name and category chip are stacked to its right, all
        // centred vertically in the row.
        ProductImageView(imageUrl = product.imageUrl, productName = product.name)
        Spacer(modifier = Modifier.width(12.dp))
        Column {
            Text(text = product.name, color = Color(0xFF2C3E50), fontSize = 18.sp, fontWeight = FontWeight.Bold)
            Spacer(modifier = Modifier.height(6.dp))
            // The chip shows the formatted label, so "instant_loan" reads "Instant Loan" while an
            // unmatched category appears as stored.
            Text(
                text = formatCategoryName(product.category),
                color = Color(0xFF1976D2),
                fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier
                    .clip(RoundedCornerShape(8.dp))
                    .background(Color(0xFF1976D2).copy(alpha = 0.1f))
                    .padding(horizontal = 8.dp, vertical = 4.dp)
            )
        }
    }
    // Each line keeps its position as the index, so blank lines still advance the emoji order.
    val descriptionLines = product.description
        .mapIndexed { index, line -> getFormattedDescriptionLine(line, index) }
        .filter { it.isNotEmpty() }
    // When every line formats to an empty string, the whole Column and its bottom padding are left
    // out.
    if (descriptionLines.isNotEmpty()) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(start = 16.dp, end = 16.dp, bottom = 16.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            descriptionLines.forEach { line ->
                Text(text = line, color = Color.Gray, fontSize = 13.sp, lineHeight = 18.sp)
            }
        }
    }
}

// ── Section Headers & Spacers ─────────────────────────────────────────────────
@Composable
private fun SectionHeader(title: String, icon: ImageVector, color: Color) {
    // Shared by the three section headers. The caller picks the icon and its tint, while the title
    // color is the same for all three.
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(imageVector = icon, contentDescription = null, modifier = Modifier.size(22.dp), tint = color)
        Spacer(modifier = Modifier.width(8.dp))
        Text(text = title, color = Color(0xFF2C3E50), fontSize = 18.sp, fontWeight = FontWeight.Bold)
    }
}

@Composable
internal fun FeaturesHeader() = SectionHeader("Key Features", Icons.Default.CheckCircle, Color(0xFF00BFA5))

@Composable
internal fun BenefitsHeader() = SectionHeader("Benefits", Icons.Default.Star, Color(0xFFFF9800))

@Composable
internal fun EligibilityHeader() = SectionHeader("Eligibility Criteria", Icons.Default.Info, Color(0xFF1976D2))

/** The 16dp gap that closes a section before the next header. */
@Composable
internal fun FeaturesFooter() = Spacer(modifier = Modifier.height(16.dp))

@Composable
internal fun BenefitsFooter() = FeaturesFooter()

@Composable
internal fun BottomSpacer() = Spacer(modifier = Modifier.height(24.dp))

// ── Bottom Bar Button Labels ──────────────────────────────────────────────────
/** Icon and text laid out in the Button's row. */
@Composable
private fun ButtonLabel(icon: ImageVector, text: String) {
    // There is no Row here. These three elements line up side by side only because Button lays out
    // its content in a row.
    Icon(imageVector = icon, contentDescription = null, modifier = Modifier.size(20.dp), tint = Color.White)
    Spacer(modifier = Modifier.width(8.dp))
    Text(text = text, color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold)
}

@Composable
internal fun ShareButtonLabel() = ButtonLabel(Icons.Default.Share, "Share & Earn")

@Composable
internal fun ApplyButtonLabel() = ButtonLabel(Icons.Default.Add, "Add Lead")

// ── Important Notice Dialog Parts ─────────────────────────────────────────────
@Composable
internal fun ContinueButtonLabel() = Text(text = "Continue", color = Color.White, fontWeight = FontWeight.Bold)

@Composable
internal fun DismissButtonLabel() = Text(text = "Cancel", color = Color.Gray)

@Composable
internal fun DialogIcon() =
    Icon(imageVector = Icons.Default.Info, contentDescription = null, modifier = Modifier.size(32.dp), tint = Color(0xFF1976D2))

@Composable
internal fun DialogTitle() =
    Text(text = "Important Notice", color = Color(0xFF2C3E50), fontSize = 20.sp, fontWeight = FontWeight.Bold)

@Composable
internal fun DialogText() = Text(
    text = "You are adding a lead for this product. Enter the customer's details exactly as on " +
        "their documents: a lead with wrong details cannot be processed.",
    color = Color.Gray,
    fontSize = 14.sp,
    lineHeight = 20.sp
)
