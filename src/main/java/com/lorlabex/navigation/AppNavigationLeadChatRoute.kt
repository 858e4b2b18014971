/*
 * Reads the lead id and the encoded product name from the back stack entry, decodes the name, and
 * shows the lead chat screen with a back action that pops the stack.
 */
package com.lorlabex.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.lorlabex.lead.LeadChatDetailScreen
import java.net.URLDecoder

@Composable
internal fun AppNavigationLeadChatRoute(
    navController: NavHostController,
    backStackEntry: NavBackStackEntry,
) {
    // Missing arguments become empty strings instead of null.
    val leadId = backStackEntry.arguments?.getString("leadId") ?: ""
    val rawName = backStackEntry.arguments?.getString("productName") ?: ""
    // Fall back to the raw value if it isn't valid URL encoding
    val productName = try {
        // This reverses the sender's URLEncoder step, so "A%2FB+C" becomes "A/B C".
        URLDecoder.decode(rawName, "UTF-8")
    } catch (_: Exception) {
        rawName
    }
    LeadChatDetailScreen(
        leadId = leadId,
        productName = productName,
        onBack = remember(navController) { { navController.popBackStack() } },
    )
}
