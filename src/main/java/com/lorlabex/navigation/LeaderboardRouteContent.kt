/*
 * Hosts the leaderboard screen as a navigation destination. Its only action is back, which pops
 * this entry off the controller's back stack and returns to whichever destination opened it.
 */
package com.lorlabex.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.lorlabex.profilesection.LeaderboardScreen

/**
 * Isolated route extracted from AppNavigation.kt.
 */
class LeaderboardRouteContent(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
                    LeaderboardScreen(
                        onBack = { navController.popBackStack() },
                    )
    }
}
