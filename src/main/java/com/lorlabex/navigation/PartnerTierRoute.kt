/*
 * Shows the partner tier screen for the user in shared state, and back pops the navigation stack.
 */
package com.lorlabex.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.lorlabex.model.UserData
import com.lorlabex.profilesection.PartnerTierScreen

@Composable
internal fun AnimatedContentScope.PartnerTierRoute(
    navController: NavHostController,
    userData: MutableState<UserData?>,
    backStackEntry: NavBackStackEntry
) {
    // Nothing renders until the user is set; the null check guards the non-null assertion below.
    if (userData.value != null) {
        PartnerTierScreen(
            user = userData.value!!,
            onBack = { navController.popBackStack() }
        )
    }
}
