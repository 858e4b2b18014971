/*
 * Builds the login route's screen by wiring LoginScreen's callbacks to navigation and to a
 * coroutine that signs the user in. It also passes the loading and error states down for display.
 * The state holders come from the constructor, so values written here are seen by whoever holds
 * the same instances.
 */
package com.lorlabex.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.lorlabex.auth.FirebaseAuthManager
import com.lorlabex.auth.LoginScreen
import com.lorlabex.model.UserData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Suppress("FunctionName")
internal class LoginRouteContent(
    private val navController: NavHostController,
    private val scope: CoroutineScope,
    private val authManager: FirebaseAuthManager,
    private val isLoading: MutableState<Boolean>,
    private val errorMessage: MutableState<String>,
    private val userData: MutableState<UserData?>,
    private val userDataLoaded: MutableState<Boolean>,
) {
    @Composable
    fun AnimatedContentScope.Content(it: NavBackStackEntry) {
        // remember keyed on navController keeps the same lambda across recompositions, so
        // LoginScreen is not handed a new callback each time.
        val onBack: () -> Unit = remember(navController) {
            {
                navController.popBackStack()
            }
        }
        // The keys are scope, authManager and navController; the state holders are read through
        // class fields at call time, so they are not keys.
        val onLogin: (String, String) -> Unit = remember(scope, authManager, navController) {
            { email: String, password: String ->
                isLoading.value = true
                // isLoading is set and any earlier error is cleared before the coroutine starts,
                // so the screen shows loading at once and no stale message during the new attempt.
                errorMessage.value = ""
                // Login runs in a coroutine so the click handler returns at once. loginAndLoadUser
                // receives the state holders for loading, error and user data.
                scope.launch {
                    loginAndLoadUser(
                        authManager = authManager,
                        email = email,
                        password = password,
                        navController = navController,
                        userData = userData,
                        userDataLoaded = userDataLoaded,
                        isLoading = isLoading,
                        errorMessage = errorMessage,
                    )
                }
            }
        }
        val onCreateAccount = remember(navController) {
            {
                // The route is pushed without popping, so Back from account creation returns to
                // login.
                navController.navigate("create_account")
            }
        }
        // This no-op is passed as onForgotPassword, so that action does nothing.
        val onEmptyAction = remember {
            { }
        }

        // isLoading and errorMessage are read during composition, so any change to them recomposes
        // this content with the new values.
        LoginScreen(
            onBack = onBack,
            onLogin = onLogin,
            onCreateAccount = onCreateAccount,
            onForgotPassword = onEmptyAction,
            isLoading = isLoading.value,
            errorMessage = errorMessage.value
        )
    }
}
