/*
 * Renders GetStartedScreen and maps its two choices to the "create_account" and "login" routes.
 * Each navigate call pushes a new entry onto the back stack without clearing it, so going back
 * returns to this screen.
 */
package com.lorlabex.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

/**
 * Isolated route extracted from AppNavigation.kt.
 */
class GetStartedRouteContent(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
                    GetStartedScreen(
                        onCreateAccount = { navController.navigate("create_account") },
                        onLogin = { navController.navigate("login") },
                    )
    }
}
