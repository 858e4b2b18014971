/*
 * Hosts the KYC screens. Back pops this destination. On completion, the shared userData state is
 * refreshed in the supplied coroutine scope and this destination is popped.
 */
package com.lorlabex.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.lorlabex.auth.FirebaseAuthManager
import com.lorlabex.model.UserData
import com.lorlabex.profilesection.KYCScreens
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class KycRouteContent(
    private val navController: NavHostController,
    private val scope: CoroutineScope,
    private val authManager: FirebaseAuthManager,
    private val userData: MutableState<UserData?>,
) {
    @Composable
    operator fun invoke(
        animatedScope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        KYCScreens(
            onBack = { navController.popBackStack() },
            onKycCompleted = { onKycDone() },
        )
    }

    private fun onKycDone() {
        // The fetch runs in a separate coroutine, so the popBackStack below does not wait for it.
        // The previous screen can briefly show the old profile until userData updates.
        scope.launch {
            if (authManager.isUserLoggedIn()) {
                val userId = authManager.getCurrentUserId()
                val result = authManager.getUserData(userId.toString())
                // On a failed result, userData keeps its previous value.
                if (result.isSuccess) {
                    userData.value = result.getOrNull()
                }
            }
        }
        navController.popBackStack()
    }
}
