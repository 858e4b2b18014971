/*
 * Logs in, loads that user's data, publishes it to the shared state and opens the main route with
 * the back stack cleared. Whichever step fails turns loading off and writes a user-facing message
 * instead.
 */
package com.lorlabex.navigation

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import com.lorlabex.auth.FirebaseAuthManager
import com.lorlabex.model.UserData

/**
 * Only turns loading off; turning it on and clearing an old error is left to the caller.
 */
internal suspend fun loginAndLoadUser(
    authManager: FirebaseAuthManager,
    email: String,
    password: String,
    navController: NavHostController,
    userData: MutableState<UserData?>,
    userDataLoaded: MutableState<Boolean>,
    isLoading: MutableState<Boolean>,
    errorMessage: MutableState<String>
) {
    val result = authManager.login(email, password)
    if (result.isSuccess) {
        val userIntId = result.getOrThrow().toInt()
        val userResult = authManager.getUserData(userIntId.toString())
        userResult.onSuccess { user ->
            userData.value = user
            userDataLoaded.value = true
            isLoading.value = false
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
        // Order matters: a message containing "password" or "credential" gets the
        // invalid-credentials text before "user" is checked.
        errorMessage.value = when {
            error?.message?.contains("password") == true -> "Invalid email or password"
            error?.message?.contains("credential") == true -> "Invalid email or password"
            error?.message?.contains("user") == true -> "No account found with this email"
            else -> error?.message ?: "Login failed"
        }
    }
}
