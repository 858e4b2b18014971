/*
 * Shows the referrals list screen for the user held in shared state, with back popping the
 * navigation stack.
 */
package com.lorlabex.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.lorlabex.model.UserData
import com.lorlabex.profilesection.ReferralsListScreen

@Composable
internal fun AnimatedContentScope.ReferralsListRoute(
    navController: NavHostController,
    userData: MutableState<UserData?>,
    backStackEntry: NavBackStackEntry
) {
    // With a null user the route stays empty; once the state is filled, this read triggers
    // recomposition.
    if (userData.value != null) {
        ReferralsListScreen(
            user = userData.value!!,
            onBack = { navController.popBackStack() }
        )
    }
}
