/*
 * Renders the login and create-account screens under Robolectric with a fixed error message, types
 * into their labelled fields, clicks the submit button and compares what reached the submit
 * callback with the expected, normalised values. Each test stores the callback's arguments in a
 * local variable, so a callback that never runs shows up as a null mismatch in the final
 * assertEquals.
 */
package com.lorlabex.auth

import com.lorlabex.waitOnMain
import com.lorlabex.appComposeRule
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AuthScreensTest {

    @get:Rule
    val compose = appComposeRule()

    @Test
    fun loginScreenHandsOnTheTypedValuesAndShowsTheError() {
        var submitted: Pair<String, String>? = null
        compose.setContent {
            LoginScreen(
                onBack = {}, onLogin = { e, p -> submitted = e to p }, onCreateAccount = {},
                onForgotPassword = {}, isLoading = false, errorMessage = "Invalid email or password"
            )
        }
        compose.onNodeWithText("Invalid email or password").assertExists()
        // Before any typing the button must be disabled, even though isLoading is false.
        compose.onNodeWithText("Log In").assertIsNotEnabled()

        // The trailing space is on purpose: the assertion below expects onLogin to receive the
        // email trimmed.
        compose.onNodeWithText("Email").performTextInput("asha@example.com ")
        compose.onNodeWithText("Password").performTextInput("secret1")
        compose.onNodeWithText("Log In").performClick()

        assertEquals("asha@example.com" to "secret1", submitted)
    }

    @Test
    fun createAccountScreenHandsOnTheTypedValuesAndShowsTheError() {
        var submitted: List<String>? = null
        compose.setContent {
            CreateAccountScreen(
                onBack = {}, onCreateAccount = { n, ph, e, pw, r -> submitted = listOf(n, ph, e, pw, r) },
                onNavigateToLogin = {}, onNavigateToTerms = {}, onNavigateToPrivacy = {},
                isLoading = false, errorMessage = "This email is already registered"
            )
        }
        compose.onNodeWithText("This email is already registered").assertExists()

        compose.onNodeWithText("Full Name").performTextInput("Asha Rao")
        // Dashes and twelve digits go in; the expected 9876543210 means only digits are kept, cut
        // to the first ten.
        compose.onNodeWithText("Phone").performTextInput("98765-43210-99")
        compose.onNodeWithText("Email").performTextInput("asha@example.com")
        compose.onNodeWithText("Password").performTextInput("secret1")
        // Typed in lower case; the callback is expected to receive CK20260001, upper-cased.
        compose.onNodeWithText("Referral Code (optional)").performTextInput("ck20260001")
        compose.onNodeWithText("Create Account").performScrollTo().performClick()

        assertEquals(listOf("Asha Rao", "9876543210", "asha@example.com", "secret1", "CK20260001"), submitted)
    }
}
