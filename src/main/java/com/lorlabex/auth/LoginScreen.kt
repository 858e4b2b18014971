/*
 * Renders the login form on the shared auth frame and hands the email and password to onLogin. It
 * neither calls the backend nor tracks loading itself. Forgot password and create account only
 * fire their callbacks.
 */
package com.lorlabex.auth

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.KeyboardType

/**
 * Holds only the typed text. Loading and the error come from the caller, and the login button is
 * disabled while loading or while either field is blank.
 */
@Composable
fun LoginScreen(
    onBack: () -> Unit,
    onLogin: (email: String, password: String) -> Unit,
    onCreateAccount: () -> Unit,
    onForgotPassword: () -> Unit,
    isLoading: Boolean,
    errorMessage: String
) {
    // rememberSaveable keeps both values across recreation, as in the sign-up form.
    var email by rememberSaveable { mutableStateOf("") }
    var password by rememberSaveable { mutableStateOf("") }

    AuthPage(title = "Welcome back", subtitle = "Log in to your partner account", onBack = onBack) {
        // The email keyboard is only a hint. No format check is made, so any non-blank text
        // enables the button.
        AuthField("Email", email, { email = it }, KeyboardType.Email)
        AuthField("Password", password, { password = it }, KeyboardType.Password, isPassword = true)
        TextButton(onClick = onForgotPassword) {
            Text("Forgot password?", color = Color(0xFF1565C0))
        }
        // The email is trimmed before onLogin and the password goes as typed.
        // FirebaseAuthManager.login trims the email once more.
        AuthSubmitButton(
            text = "Log In",
            errorMessage = errorMessage,
            enabled = !isLoading && email.isNotBlank() && password.isNotBlank(),
            isLoading = isLoading,
            onClick = { onLogin(email.trim(), password) }
        )
        TextButton(onClick = onCreateAccount, modifier = Modifier.fillMaxWidth()) {
            Text("New here? Create an account", color = Color(0xFF1565C0))
        }
    }
}
