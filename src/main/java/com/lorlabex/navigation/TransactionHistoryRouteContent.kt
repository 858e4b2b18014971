/*
 * Hosts the transaction history screen as a navigation destination that takes no arguments. Its
 * back action pops this entry off the back stack, returning to whichever destination navigated
 * here.
 */
package com.lorlabex.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.lorlabex.profilesection.TransactionHistoryScreen

/**
 * Isolated route extracted from AppNavigation.kt.
 */
class TransactionHistoryRouteContent(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
                    TransactionHistoryScreen(
                        onBack = { navController.popBackStack() },
                    )
    }
}
