/*
 * Shows the lead messages list and turns a chat selection into navigation to the chat detail
 * route, with the lead id and the encoded product name as path segments.
 */
package com.lorlabex.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController
import com.lorlabex.lead.LeadMessagesListScreen
import java.net.URLEncoder

@Composable
internal fun AppNavigationLeadMessagesRoute(
    navController: NavHostController,
) {
    LeadMessagesListScreen(
        onBack = remember(navController) { { navController.popBackStack() } },
        onOpenChat = remember(navController) { { leadId: String, productName: String ->
            // URL-encode product name so spaces/special chars don't break routing
            val encodedName = URLEncoder.encode(productName, "UTF-8")
            // Example: a product named "A/B C" is sent as "A%2FB+C".
            navController.navigate("lead_chat_detail/$leadId/$encodedName")
        } },
    )
}
