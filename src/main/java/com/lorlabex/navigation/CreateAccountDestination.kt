/*
 * Builds the create-account route: invoke wires CreateAccountScreen to callbacks and feeds it the
 * shared loading and error state. The sign-up callback turns loading on and creates the account on
 * the given scope. It then fetches the new user's data. On success it stores the user, marks the
 * data loaded and opens the main route with the back stack emptied. On any failure it turns
 * loading off and writes a message for the screen to show.
 */
package com.lorlabex.navigation

import android.content.Intent
import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.lorlabex.auth.CreateAccountScreen
import com.lorlabex.auth.FirebaseAuthManager
import com.lorlabex.model.UserData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class CreateAccountDestination(
    private val navController: NavHostController,
    private val scope: CoroutineScope,
    private val authManager: FirebaseAuthManager,
    private val isLoading: MutableState<Boolean>,
    private val errorMessage: MutableState<String>,
    private val userData: MutableState<UserData?>,
    private val userDataLoaded: MutableState<Boolean>
) {
    /**
     * Called as a composable with the transition scope and the back-stack entry; the body reads
     * neither.
     */
    @Composable
    operator fun invoke(
        @Suppress("UNUSED_PARAMETER") animatedScope: AnimatedContentScope,
        @Suppress("UNUSED_PARAMETER") entry: NavBackStackEntry
    ) {
        val context = LocalContext.current

        // Keying remember on navController keeps the same lambda across recompositions until the
        // controller changes.
        val onBack: () -> Unit = remember(navController) {
            { navController.popBackStack() }
        }

        // The state holders are not remember keys because the lambda writes through their
        // references, which stay valid.
        val onCreateAccount: (String, String, String, String, String) -> Unit = remember(scope, authManager, navController) {
            { name: String, phone: String, email: String, password: String, referralCode: String ->
                isLoading.value = true
                // Cleared before the request so a message from an earlier attempt is not shown
                // during the new one.
                errorMessage.value = ""
                scope.launch {
                    val result = authManager.createAccount(name, phone, email, password, referralCode)
                    if (result.isSuccess) {
                        val userIntId = result.getOrThrow().toInt()
                        val userResult = authManager.getUserData(userIntId.toString())
                        // Account creation can succeed while this lookup fails; loading then stops
                        // and the error shows, but the user stays on this screen.
                        userResult.onSuccess { user ->
                            userData.value = user
                            userDataLoaded.value = true
                            isLoading.value = false
                            // Clear the whole back stack so the user cannot return to the sign-up flow
                            navController.navigate("main") {
                                popUpTo(0) { inclusive = true }
                            }
                        }.onFailure { e ->
                            isLoading.value = false
                            errorMessage.value = e.message ?: "Failed to fetch user data"
                        }
                    } else {
                        isLoading.value = false
                        val error = result.exceptionOrNull()
                        // Checks run in order on the raw message, so one mentioning both "email"
                        // and "password" shows the already-registered text; a null error or
                        // message falls through to the generic text.
                        errorMessage.value = when {
                            error?.message?.contains("email") == true -> "This email is already registered"
                            error?.message?.contains("password") == true -> "Password should be at least 6 characters"
                            else -> error?.message ?: "Registration failed"
                        }
                    }
                }
            }
        }

        val onNavigateToLogin: () -> Unit = remember(navController) {
            { navController.navigate("login") }
        }

        val onTerms: () -> Unit = remember(context) {
            {
                // Any exception from startActivity, such as no app able to open the page, is
                // dropped, so the tap simply does nothing.
                try {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://shop-partner.example/terms.html"))
                    context.startActivity(intent)
                } catch (_: Exception) {}
            }
        }

        val onPrivacy: () -> Unit = remember(context) {
            {
                // Same handling as the terms link: a failed launch is dropped.
                try {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://shop-partner.example/privacy.html"))
                    context.startActivity(intent)
                } catch (_: Exception) {}
            }
        }

        // The screen gets plain values read from the holders, so writes made by the callbacks
        // reach it on recomposition.
        CreateAccountScreen(
            onBack = onBack,
            onCreateAccount = onCreateAccount,
            onNavigateToLogin = onNavigateToLogin,
            onNavigateToTerms = onTerms,
            onNavigateToPrivacy = onPrivacy,
            isLoading = isLoading.value,
            errorMessage = errorMessage.value
        )
    }
}
