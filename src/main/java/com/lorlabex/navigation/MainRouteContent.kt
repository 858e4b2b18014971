/*
 * Composes the main tabbed screen and keeps it supplied with the user profile. On first
 * composition it starts LoadUserDataEffect, and a placeholder profile is shown until userData is
 * filled. Callbacks built here handle logout, navigation to the KYC and ID card routes, profile
 * updates and tab changes. Each one writes back into the constructor's state holders. Selected and
 * previous tab live in those holders rather than local state, so they last as long as the holders
 * do.
 */
package com.lorlabex.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.lorlabex.auth.FirebaseAuthManager
import com.lorlabex.lead.LeadViewModel
import com.lorlabex.model.UserData

@Suppress("FunctionName")
internal class MainRouteContent(
    private val authManager: FirebaseAuthManager,
    private val navController: NavHostController,
    private val leadsViewModel: LeadViewModel,
    private val userData: MutableState<UserData?>,
    private val userDataLoaded: MutableState<Boolean>,
    private val selectedTab: MutableIntState,
    private val previousTab: MutableIntState,
) {
    @Composable
    fun AnimatedContentScope.Content(it: NavBackStackEntry) {
        // LaunchedEffect(Unit) runs each time this content enters composition and is cancelled
        // when it leaves; after a completed load, the effect's own guard skips the work.
        LaunchedEffect(Unit) {
            LoadUserDataEffect(authManager, navController, userData, userDataLoaded).invoke()
        }

        // This fallback matches what LoadUserDataEffect stores on failure, so the screen shows the
        // same placeholder before and after a failed load.
        val currentData = userData.value ?: UserData(fullName = "Partner User")
        val onLogout = remember(authManager, navController) {
            {
                authManager.logout()
                // Clearing both userData and userDataLoaded re-arms the guard in
                // LoadUserDataEffect, so the next login loads its profile.
                userData.value = null
                userDataLoaded.value = false
                // The back stack is cleared so Back cannot return to the main screen after logout.
                navController.navigate("get_started") {
                    popUpTo(0) { inclusive = true }
                }
            }
        }
        val onKyc = remember(navController) {
            {
                navController.navigate("kyc")
            }
        }
        val onUserUpdated = remember {
            { updatedData: UserData ->
                userData.value = updatedData
            }
        }
        val onIdCard = remember(navController) {
            {
                navController.navigate("id_card")
            }
        }
        // Tab values are read during composition so a change recomposes this content, while the
        // setter lambdas stay the same across recompositions.
        val selectedTabValue = selectedTab.intValue
        val onSelectedTabChange = remember {
            { newTab: Int ->
                selectedTab.intValue = newTab
            }
        }
        val previousTabValue = previousTab.intValue
        val onPreviousTabChange = remember {
            { prevTab: Int ->
                previousTab.intValue = prevTab
            }
        }

        MainScreenWithTabs(
            userData = currentData,
            onLogout = onLogout,
            onStartKYC = onKyc,
            navController = navController,
            onUserDataUpdate = onUserUpdated,
            onViewIDCard = onIdCard,
            leadsViewModel = leadsViewModel,
            selectedTab = selectedTabValue,
            onTabSelected = onSelectedTabChange,
            previousTab = previousTabValue,
            onPreviousTabSelected = onPreviousTabChange,
        )
    }
}
