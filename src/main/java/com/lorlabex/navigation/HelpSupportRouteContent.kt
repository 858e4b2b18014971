/*
 * Shows the help and support screen filled with the current user's name, email and phone from the
 * shared user state. Its back action pops the current entry off the controller's back stack.
 */
package com.lorlabex.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.lorlabex.model.UserData
import com.lorlabex.profilesection.HelpSupportScreen

/**
 * Isolated route extracted from AppNavigation.kt.
 */
class HelpSupportRouteContent(
    private val navController: NavHostController,
    private val userData: MutableState<UserData?>,
) {
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
                    // Each field falls back to an empty string while userData is null or that
                    // field is missing. The values are read during composition, so the screen
                    // updates when the state changes.
                    HelpSupportScreen(
                        onBack = { navController.popBackStack() },
                        userName = userData.value?.fullName ?: "",
                        userEmail = userData.value?.email ?: "",
                        userPhone = userData.value?.phone ?: "",
                    )
    }
}
