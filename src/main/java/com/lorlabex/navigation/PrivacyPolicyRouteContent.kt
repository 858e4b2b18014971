/*
 * Hosts the privacy policy screen as a navigation destination with no data passed in. Its back
 * click pops this entry off the controller's back stack and returns to the previous destination.
 */
package com.lorlabex.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.lorlabex.profilesection.PrivacyPolicyScreen

/**
 * Isolated route extracted from AppNavigation.kt.
 */
class PrivacyPolicyRouteContent(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
                    PrivacyPolicyScreen(
                        onBackClick = { navController.popBackStack() },
                    )
    }
}
