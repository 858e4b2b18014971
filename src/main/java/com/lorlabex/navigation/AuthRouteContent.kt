/*
 * Shows the splash screen and picks where the app goes when it finishes. While the splash is
 * visible, a one-shot effect loads the signed-in user's profile into the shared userData and
 * userDataLoaded states, unless a profile is already held. On completion, a logged-in user goes to
 * "main" and then to any pending target route. Anyone else goes to "get_started".
 */
package com.lorlabex.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.lorlabex.auth.FirebaseAuthManager
import com.lorlabex.model.UserData

internal class AuthRouteContent(
    private val authManager: FirebaseAuthManager,
    private val navController: NavHostController,
    private val targetRoute: String?,
    private val onTargetRouteConsumed: () -> Unit,
    private val userData: MutableState<UserData?>,
    private val userDataLoaded: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(
        animatedScope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // Keyed on Unit, so the load runs once when this content enters composition, not on every
        // recomposition.
        LaunchedEffect(Unit) {
            if (authManager.isUserLoggedIn() && userData.value == null) {
                try {
                    val userId = authManager.getCurrentUserId()
                    val result = authManager.getUserData(userId.toString())
                    // A failed result or a thrown exception leaves both shared states unchanged.
                    if (result.isSuccess) {
                        userData.value = result.getOrNull()
                        userDataLoaded.value = true
                    }
                } catch (_: Exception) {
                    // Ignore
                }
            }
        }

        SplashScreen(
            onSplashComplete = {
                if (authManager.isUserLoggedIn()) {
                    navController.navigate("main") {
                        // Removing "splash" inclusively keeps Back from returning to the splash
                        // screen.
                        popUpTo("splash") { inclusive = true }
                    }

                    if (!targetRoute.isNullOrBlank()) {
                        // The target route is pushed on top of "main", and launchSingleTop avoids
                        // a duplicate copy if it is already on top. The consumed callback runs
                        // only after this navigation.
                        navController.navigate(targetRoute) {
                            launchSingleTop = true
                        }
                        onTargetRouteConsumed()
                    }
                } else {
                    navController.navigate("get_started") {
                        popUpTo("splash") { inclusive = true }
                    }
                }
            },
        )
    }
}
