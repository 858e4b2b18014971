/*
 * Renders the referrals screen for the shared user, with back popping the stack and view-all
 * navigating to the referrals_list route.
 */
package com.lorlabex.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.lorlabex.model.UserData
import com.lorlabex.profilesection.MyReferralsScreen

@Composable
internal fun AnimatedContentScope.MyReferralsRoute(
    navController: NavHostController,
    userData: MutableState<UserData?>,
    backStackEntry: NavBackStackEntry
) {
    // While the user is null nothing is drawn; reading the state here recomposes the route once
    // one is set.
    if (userData.value != null) {
        MyReferralsScreen(
            user = userData.value!!,
            onBack = { navController.popBackStack() },
            onViewAll = { navController.navigate("referrals_list") }
        )
    }
}
