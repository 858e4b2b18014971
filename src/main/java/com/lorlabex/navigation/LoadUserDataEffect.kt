/*
 * Loads the signed-in user's profile into shared Compose state once, or sends the user to the
 * get_started route when no one is logged in.
 */
package com.lorlabex.navigation

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import com.lorlabex.auth.FirebaseAuthManager
import com.lorlabex.model.UserData

@Suppress("FunctionName")
internal class LoadUserDataEffect(
    private val authManager: FirebaseAuthManager,
    private val navController: NavHostController,
    private val userData: MutableState<UserData?>,
    private val userDataLoaded: MutableState<Boolean>,
) {
    suspend operator fun invoke() {
        // Runs only while no profile is held and no load has finished; once either is set, later
        // calls do nothing, so logout must clear both before a reload can happen.
        if (userData.value == null && !userDataLoaded.value) {
            if (!authManager.isUserLoggedIn()) {
                // popUpTo(0) with inclusive clears the back stack, so Back cannot return to the
                // previous screen.
                navController.navigate("get_started") { popUpTo(0) { inclusive = true } }
                return
            }

            authManager.getUserData(authManager.getCurrentUserId().toString())
                .onSuccess { data ->
                    userData.value = data
                    userDataLoaded.value = true
                }
                .onFailure {
                    // A failed fetch stores a placeholder profile and still marks the load as
                    // finished, so the effect does not retry.
                    userData.value = UserData(fullName = "Partner User")
                    userDataLoaded.value = true
                }
        }
    }
}
