/*
 * Shows the notifications screen for its route, with a back callback that pops the navigation
 * stack.
 */
package com.lorlabex.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.lorlabex.home.NotificationsScreen

@Suppress("FunctionName")
internal class NotificationsRouteContent(
    private val navController: NavHostController,
) {
    @Composable
    fun AnimatedContentScope.Content(it: NavBackStackEntry) {
        // remember keyed on navController gives NotificationsScreen the same onBack across
        // recompositions unless the controller changes.
        val onBack: () -> Unit = remember(navController) {
            {
                navController.popBackStack()
            }
        }

        NotificationsScreen(onBack = onBack)
    }
}
