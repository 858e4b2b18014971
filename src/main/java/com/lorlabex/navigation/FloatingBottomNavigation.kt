/*
 * Draws a fixed row of five tabs inside a white rounded surface and reports taps by position. The
 * caller owns the selection: it passes selectedIndex in and updates it from onTabSelected. A tap
 * therefore changes the highlight only after the caller recomposes with the new index. An index
 * outside 0 to 4 highlights no tab.
 */
package com.lorlabex.navigation

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.Category
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Receipt
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The list order fixes each tab's index, so reordering or inserting an entry changes what every
 * caller's index means.
 */
private val tabs: List<Pair<String, ImageVector>> = listOf(
    "Home" to Icons.Filled.Home,
    "Leads" to Icons.Filled.Receipt,
    "Category" to Icons.Filled.Category,
    "Wallet" to Icons.Filled.AccountBalanceWallet,
    "Profile" to Icons.Filled.Person
)

/**
 * The five main tabs in a floating pill; the index passed to onTabSelected is the tab's position
 * (0 Home, 1 Leads, 2 Category, 3 Wallet, 4 Profile).
 */
@Composable
fun FloatingBottomNavigation(selectedIndex: Int, onTabSelected: (Int) -> Unit) {
    Surface(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
        shape = RoundedCornerShape(28.dp),
        color = Color.White,
        shadowElevation = 8.dp
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(6.dp),
            horizontalArrangement = Arrangement.SpaceAround
        ) {
            // Each pair is destructured into its label and its icon.
            tabs.forEachIndexed { index, (label, icon) ->
                val selected = index == selectedIndex
                // One tint serves both icon and label, so they switch together when the tab is
                // selected.
                val tint = if (selected) Color.White else Color(0xFF607D8B)
                // The modifiers run background, then clickable, then padding, so the highlight and
                // the touch area both include the padding around the icon and label.
                Column(
                    modifier = Modifier
                        .background(if (selected) Color(0xFF1565C0) else Color.Transparent, RoundedCornerShape(20.dp))
                        .clickable { onTabSelected(index) }
                        .padding(horizontal = 10.dp, vertical = 6.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // The label doubles as the icon's content description for screen readers.
                    Icon(icon, contentDescription = label, tint = tint, modifier = Modifier.size(22.dp))
                    // The selected tab's label turns bold as well as white.
                    Text(label, color = tint, fontSize = 10.sp, fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal)
                }
            }
        }
    }
}
