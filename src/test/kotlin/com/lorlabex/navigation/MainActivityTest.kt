/*
 * Starts MainActivity through ActivityScenario and follows whole user flows across routes:
 * sign-up, log-out and log-in again, the blocked-user poll, a target route in the start intent and
 * the notification poll. setUp resets Backend and clears the session, so the screen the app opens
 * on depends only on whether the test calls logInStubUser. The app works on timers, so waitFor and
 * runFor push the paused main looper forward in 100 ms steps rather than only waiting for Compose
 * to go idle. Session state is checked through a separate SessionManager on the same application
 * context.
 */
package com.lorlabex.navigation

import com.lorlabex.logInStubUser
import android.Manifest
import android.app.Application
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import com.google.firebase.provider.FirebaseInitProvider
import com.lorlabex.MainActivity
import com.lorlabex.auth.SessionManager
import com.lorlabex.stub.Backend
import com.lorlabex.stub.StubNotification
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * The app as its users run it: MainActivity started by the host, AppNavigation's routes, the
 * backend stand-in. Coroutines run on the main looper as on a device, and each wait lets the
 * app's clock run on.
 */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @get:Rule
    val compose = createEmptyComposeRule(Dispatchers.Main)

    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * Assertions read the stored user id through this instance; -1 is expected once the app has
     * logged out.
     */
    private val session = SessionManager(app)

    @Before
    fun setUp() {
        // A device creates the manifest's providers at process start; Robolectric does not.
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "com.lorlabex.firebaseinitprovider")
        // start comes before reset, and session.clear makes every launch begin logged out unless
        // the test logs a user in.
        Backend.start()
        Backend.reset()
        session.clear()
    }

    /**
     * A null targetRoute still puts the extra, with a null value, which is how the app is launched
     * with no route to open.
     */
    private fun launch(targetRoute: String? = null): ActivityScenario<MainActivity> = ActivityScenario.launch(
        Intent(app, MainActivity::class.java).putExtra(MainActivity.EXTRA_TARGET_ROUTE, targetRoute)
    )

    /**
     * The count is millis / 100 with integer division, so runFor(11_000) runs 110 steps and
     * anything under 100 runs none. Each step moves the looper's clock 100 ms, and the 5 ms real
     * sleep gives work on other threads time to post back.
     */
    private fun runFor(millis: Long) = repeat((millis / 100).toInt()) {
        Thread.sleep(5)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }

    /**
     * Each poll first runs the app for 100 ms, so text that only appears after a timer fires can
     * still arrive within the 10 s limit.
     */
    private fun waitFor(text: String) = compose.waitUntil(10_000) {
        runFor(100)
        compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    private fun click(text: String) = compose.onNodeWithText(text).performClick()

    private fun scrollAndClick(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()

    @Test
    fun loggedOutTheAppOpensGetStartedAndASignUpArrivesOnMain() {
        launch()
        waitFor("Get Started")
        click("Get Started")
        scrollAndClick("Terms")
        // nextStartedActivity removes the intent it returns, so the Privacy Policy click below is
        // checked against its own intent.
        assertEquals("https://shop-partner.example/terms.html", shadowOf(app).nextStartedActivity.dataString)
        scrollAndClick("Privacy Policy")
        assertEquals("https://shop-partner.example/privacy.html", shadowOf(app).nextStartedActivity.dataString)
        compose.onNodeWithText("Full Name").performTextInput("Ravi Kumar")
        compose.onNodeWithText("Phone").performTextInput("9123456780")
        compose.onNodeWithText("Email").performTextInput("ravi@example.com")
        compose.onNodeWithText("Password").performTextInput("secret2")
        scrollAndClick("Create Account")

        // A successful sign-up must land on the main screen and store the new user's id in the
        // session.
        waitFor("Welcome back,")
        compose.onNodeWithText("Ravi Kumar").assertExists()
        assertEquals(Backend.store.users.single { it.email == "ravi@example.com" }.id, session.getUserId())
    }

    @Test
    fun logOutFromTheProfileThenLogInAgain() {
        val user = logInStubUser()
        launch()
        waitFor("Welcome back,")
        compose.onNodeWithText("Profile").performClick()
        scrollAndClick("Log Out")
        waitFor("Get Started")
        assertEquals(-1, session.getUserId())

        click("I already have an account")
        compose.onNodeWithText("Email").performTextInput("asha@example.com")
        compose.onNodeWithText("Password").performTextInput("wrong-one")
        scrollAndClick("Log In")
        // The wrong password must show the error and keep the login form; the field is cleared
        // first because performTextInput adds to the existing text.
        waitFor("Invalid email or password")
        compose.onNodeWithText("Password").performTextClearance()
        compose.onNodeWithText("Password").performTextInput("secret1")
        scrollAndClick("Log In")
        // Main opens again on the tab that was chosen last.
        waitFor("Agent Code: CK20260001")
        assertEquals(user.id, session.getUserId())
    }

    @Test
    fun aBlockedUserIsLoggedOutByTheStatusPollWithAToast() {
        val user = logInStubUser()
        launch()
        waitFor("Asha Rao")
        // The flag is changed while the app runs; the waitFor below advances time until the status
        // poll sees it, logs out and shows the toast.
        user.isBlocked = true

        waitFor("Get Started")
        assertEquals("Your account has been blocked by Admin.", ShadowToast.getTextOfLatestToast())
        assertEquals(-1, session.getUserId())
    }

    @Test
    fun aTargetRouteHandedToTheStartOpensOnTopOfMain() {
        logInStubUser()
        // The route arrives in the start intent: Notifications must open with main hidden beneath
        // it, and a back press must reveal main.
        val scenario = launch("notifications")
        waitFor("Notifications")
        compose.onNodeWithText("Welcome back,").assertDoesNotExist()
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        waitFor("Welcome back,")
    }

    @Test
    fun thePollPostsAnUnreadNotificationOnceAndItsTapOpensTheList() {
        // Without this grant the app could not post notifications on Android versions that require
        // POST_NOTIFICATIONS.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val user = logInStubUser()
        Backend.store.notifications += StubNotification(Backend.store.newId(), user.id, "Lead approved", "Your lead was approved", "lead")
        val scenario = launch()
        waitFor("Welcome back,")

        val manager = shadowOf(app.getSystemService(NotificationManager::class.java))
        // After the first notification is posted, 11 more seconds of app time let further polls
        // run; single() then fails if the same unread entry was posted twice.
        compose.waitUntil(10_000) { runFor(100); manager.allNotifications.size == 1 }
        runFor(11_000)
        val posted = manager.allNotifications.single()
        assertEquals("Lead approved", posted.extras.getString("android.title"))

        // A tap is imitated by passing the PendingIntent's saved intent to onNewIntent of the
        // running activity, which must open the notification list.
        val tap = shadowOf(posted.contentIntent).savedIntent
        scenario.onActivity { InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(it, tap) }
        waitFor("Your lead was approved")
    }
}
