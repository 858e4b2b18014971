/*
 * Shows the ID card for the user held in the shared user data state. While that state is null, a
 * centered progress spinner is shown instead. The destination reads the state's value during
 * composition, so assigning userDataDelegate.value later recomposes it and replaces the spinner
 * with the card.
 */
package com.lorlabex.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.lorlabex.model.UserData
import com.lorlabex.profilesection.IDCardScreen

/** ID card destination; shows a spinner until the user's data has been loaded. */
@Composable
internal fun AnimatedContentScope.IdCardDestination(
    backStackEntry: NavBackStackEntry,
    navController: NavHostController,
    userDataDelegate: MutableState<UserData?>
) {
    val userData = userDataDelegate.value
    if (userData != null) {
        IDCardScreen(
            userData = userData,
            onBack = remember(navController) { { navController.popBackStack() } }
        )
    } else {
        // The box fills the screen so the spinner sits in the middle of the whole destination.
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) { CircularProgressIndicator() }
    }
}
