package com.lorlabex

import com.lorlabex.stub.StubUser
import com.lorlabex.stub.Backend
import com.lorlabex.auth.SessionManager
import androidx.test.core.app.ApplicationProvider
import android.os.Looper
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import kotlinx.coroutines.Dispatchers
import org.robolectric.Shadows.shadowOf

/**
 * A Compose rule whose effects and coroutine scopes run on the main looper, as on a device, where
 * Retrofit hands its results to the main thread. The rule's own dispatcher would resume them on
 * OkHttp's threads instead.
 */
@OptIn(ExperimentalTestApi::class)
fun appComposeRule() = createComposeRule(Dispatchers.Main)

/** Waits for [condition] while the main looper runs what is posted to it. */
fun ComposeTestRule.waitOnMain(timeoutMillis: Long = 5000, condition: () -> Boolean) = waitUntil(timeoutMillis) {
    shadowOf(Looper.getMainLooper()).idle()
    condition()
}

/** Empties the stand-in, adds the user Asha Rao and logs her in. */
fun logInStubUser(walletAmount: Double = 0.0, totalEarnings: Double = 0.0): StubUser {
    Backend.start()
    Backend.reset()
    val user = StubUser(
        Backend.store.newId(), "Asha Rao", "asha@example.com", "9876543210", "secret1", "CK20260001", null,
        walletAmount = walletAmount, totalEarnings = totalEarnings
    )
    Backend.store.users += user
    SessionManager(ApplicationProvider.getApplicationContext()).saveUserId(user.id)
    return user
}

fun ComposeTestRule.waitForText(text: String, substring: Boolean = false) =
    waitOnMain { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }
