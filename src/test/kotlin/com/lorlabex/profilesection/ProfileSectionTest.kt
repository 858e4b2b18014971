/*
 * Tests the profile section's screens one at a time in Robolectric: profile menu, KYC form, ID
 * card save and share, support tickets, privacy policy, transactions, leaderboard, referrals and
 * partner tier. setUp logs in a user with 60000 earnings, and userData mirrors that user as the
 * UserData the screens take, so the store and the screen arguments describe the same account. Data
 * a screen loads is put straight into Backend.store before setContent, and checks after an action
 * read the store back. waitFor and click match substrings, and click scrolls first, so a label
 * only has to contain the text.
 */
package com.lorlabex.profilesection

import com.lorlabex.logInStubUser
import com.lorlabex.waitOnMain
import com.lorlabex.waitForText
import com.lorlabex.appComposeRule
import android.app.Application
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import androidx.activity.compose.LocalActivityResultRegistryOwner
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.ActivityResultRegistryOwner
import androidx.activity.result.contract.ActivityResultContract
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.core.app.ActivityOptionsCompat
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import com.lorlabex.model.UserData
import com.lorlabex.network.ApiKycData
import com.lorlabex.network.ApiTicketReply
import com.lorlabex.stub.Backend
import com.lorlabex.stub.StubTransaction
import com.lorlabex.stub.StubUser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ProfileSectionTest {

    @get:Rule
    val compose = appComposeRule()

    private val context: Context = ApplicationProvider.getApplicationContext()
    private val store get() = Backend.store
    private lateinit var user: StubUser
    /**
     * A getter, so every read builds a fresh UserData; the earnings match the 60000 given to
     * logInStubUser.
     */
    private val userData get() = UserData(user.id.toString(), user.fullName, user.email, user.phone, user.agentCode, totalEarnings = 60000.0)

    @Before
    fun setUp() {
        user = logInStubUser(totalEarnings = 60000.0)
    }

    private fun waitFor(text: String) = compose.waitForText(text, substring = true)

    private fun click(text: String) = compose.onNodeWithText(text, substring = true).performScrollTo().performClick()

    /**
     * The email's local part is the first four letters of the name lowercased, and the agent code
     * is "CK2026" followed by the user count before the add; with two users stored that gives
     * CK20262.
     */
    private fun addUser(name: String, earnings: Double, referredBy: String? = null) = StubUser(
        store.newId(), name, "${name.take(4).lowercase()}@example.com", "9000000000", "pw1234", "CK2026${store.users.size}", referredBy,
        totalEarnings = earnings
    ).also { store.users += it }

    @Test
    fun profileShowsTheUserOpensItsRoutesAndLogsOut() {
        var loggedOut = false
        // lateinit because the controller is created inside composition; it is only read after
        // setContent has run.
        lateinit var nav: NavHostController
        compose.setContent {
            nav = rememberNavController()
            NavHost(nav, "main") {
                composable("main") { ProfileScreen(userData.copy(kycStatus = "PENDING"), {}, { loggedOut = true }, nav, {}) }
                // The routes the profile links to are registered as empty destinations, so
                // navigating to them succeeds and currentDestination can be checked.
                listOf("bank_accounts", "transaction_history", "my_referrals", "leaderboard", "partner_tier", "help_support", "privacy_policy")
                    .forEach { composable(it) {} }
            }
        }
        // A PENDING kycStatus is expected to read "Under review".
        compose.onNodeWithText("Under review").assertExists()
        click("Log Out")
        assertTrue(loggedOut)
        click("Help & Support")
        compose.runOnIdle { assertEquals("help_support", nav.currentDestination?.route) }
    }

    /**
     * The values are typed as a user might, with a spaced Aadhaar number and a lower-case PAN, so
     * the submit test can check how they are stored.
     */
    private fun fillKycForm() {
        waitFor("Full Name")
        compose.onNodeWithText("Full Name").performTextInput("Asha Rao")
        compose.onNodeWithText("Phone Number").performTextInput("9876543210")
        compose.onNodeWithText("Aadhaar Number").performTextInput("1234 5678 9012")
        compose.onNodeWithText("PAN Number").performTextInput("abcde1234f")
    }

    @Test
    fun kycSendsTheDetailsWithTheFourImages() {
        val image = File(context.cacheDir, "photo.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        // Every launch is answered at once with the cached image's Uri; provided through
        // LocalActivityResultRegistryOwner below, it takes the place of the activity's registry,
        // so each Upload button gets a picture with no real picker.
        val picker = object : ActivityResultRegistryOwner {
            override val activityResultRegistry = object : ActivityResultRegistry() {
                override fun <I, O> onLaunch(code: Int, contract: ActivityResultContract<I, O>, input: I, options: ActivityOptionsCompat?) {
                    dispatchResult(code, Uri.fromFile(image))
                }
            }
        }
        var completed = false
        compose.setContent {
            CompositionLocalProvider(LocalActivityResultRegistryOwner provides picker) {
                KYCScreens(onBack = {}, onKycCompleted = { completed = true })
            }
        }
        fillKycForm()
        listOf("Profile Photo", "Aadhaar Front", "Aadhaar Back", "PAN Card").forEach { click("Upload $it") }
        click("Submit KYC")
        // The submit finishes asynchronously, so the test waits for onKycCompleted before reading
        // the store.
        compose.waitOnMain(5000) { completed }

        val kyc = store.kyc.getValue(user.id)
        // Spaces are expected to be stripped from the Aadhaar number and the PAN upper-cased, with
        // PENDING on both the KYC record and the user.
        assertEquals(listOf("Asha Rao", "123456789012", "ABCDE1234F", "PENDING"), listOf(kyc.fullName, kyc.aadharNumber, kyc.panNumber, kyc.status))
        assertEquals("PENDING", user.kycStatus)
        // Four stored files carry the picked bytes, one for each image.
        assertEquals(4, store.files.values.count { it.bytes.contentEquals(byteArrayOf(1, 2, 3)) })
    }

    @Test
    fun kycShowsARejectionAndSendsNothingWithoutTheImages() {
        // A REJECTED record is seeded, so the screen opens by showing that status above the form.
        store.kyc[user.id] = ApiKycData("Asha Rao", null, null, "ABCDE1234F", null, null, null, null, "REJECTED", "2026-01-05")
        compose.setContent { KYCScreens(onBack = {}, onKycCompleted = {}) }
        waitFor("KYC Status: Rejected")
        fillKycForm()
        click("Submit KYC")
        // Without the four images the submit stops at an error and the stored record stays
        // REJECTED.
        compose.onNodeWithText("Please upload all four images").assertExists()
        assertEquals("REJECTED", store.kyc.getValue(user.id).status)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun idCardIsSavedToPicturesAndShared() {
        val saved = ByteArrayOutputStream()
        // The shadow resolver answers the screen's first insert with this Uri ending in id 1, and
        // the registered stream collects the PNG bytes written to it.
        shadowOf(context.contentResolver).registerOutputStream(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), saved)
        compose.setContent { IDCardScreen(userData, onBack = {}) }
        compose.onNodeWithText("Agent Code: CK20260001").assertExists()

        click("Download")
        compose.waitOnMain { ShadowToast.getTextOfLatestToast() == "ID card saved to Pictures" }
        val values = shadowOf(context.contentResolver).insertStatements.single().contentValues
        assertEquals("image/png", values.getAsString(MediaStore.Images.Media.MIME_TYPE))
        // A width over 100 pixels shows that an actual card image was drawn and encoded.
        assertTrue(BitmapFactory.decodeByteArray(saved.toByteArray(), 0, saved.size()).width > 100)

        click("Share")
        val app = shadowOf(context as Application)
        compose.waitOnMain { app.peekNextStartedActivity() != null }
        val chooser = app.nextStartedActivity
        // The chooser must wrap a send intent whose EXTRA_STREAM is a FileProvider Uri for the PNG
        // cached under images.
        val stream = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("com.lorlabex.fileprovider", stream.authority)
        assertTrue(File(context.cacheDir, "images/id_card.png").length() > 0)
    }

    @Test
    fun supportTicketIsRaisedAndItsConversationContinues() {
        compose.setContent { HelpSupportScreen(onBack = {}, userName = "Asha Rao", userEmail = "asha@example.com", userPhone = "9876543210") }
        waitFor("No tickets yet")
        compose.onNodeWithText("Raise a New Ticket").performClick()
        // The category picker is opened through its current value, then Commission is picked from
        // the list.
        click("Category: General")
        compose.onNodeWithText("Commission").performClick()
        compose.onNodeWithText("Subject").performTextInput("Payout missing")
        compose.onNodeWithText("Message").performTextInput("March payout not received")
        click("Submit Ticket")
        // The new ticket must show in the list as "category · status", and the store must hold
        // exactly one ticket.
        waitFor("Commission · OPEN")
        val ticket = store.tickets.single()
        assertEquals("Commission", ticket.ticket.category)

        // An admin reply added to the store directly; opening the ticket must load it.
        ticket.replies += ApiTicketReply("90", ticket.ticket.id.toString(), "admin", "We are checking it", "2026-03-02")
        click("Payout missing")
        waitFor("We are checking it")
        compose.onNode(hasSetTextAction()).performTextInput("Thank you")
        compose.onNodeWithContentDescription("Send").performClick()
        // The sent text must appear in a node that is not the input field, that is in the
        // conversation, and the last stored reply must come from the user.
        compose.waitOnMain(5000) { compose.onAllNodes(hasText("Thank you") and !hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
        assertEquals("user", ticket.replies.last().senderType)
    }

    @Test
    fun privacyPolicyShowsNumberedSectionsAndGoesBack() {
        var back = false
        compose.setContent { PrivacyPolicyScreen(onBackClick = { back = true }) }
        compose.onNodeWithText("Information We Collect").assertExists()
        // The section number is its own text node, so "1" must exist on its own.
        compose.onNodeWithText("1").assertExists()
        compose.onNodeWithContentDescription("Back").performClick()
        assertTrue(back)
    }

    @Test
    fun transactionHistoryShowsCreditsAndWithdrawals() {
        // A commission credit and a pending withdrawal; amounts are expected with a sign and
        // Indian grouping, and a withdrawal's type and status in upper case.
        store.transactions += StubTransaction(store.newId(), user.id, "commission", 1500.0, "HDFC Credit Card")
        store.transactions += StubTransaction(store.newId(), user.id, "withdrawal", 500.0, status = "pending")
        compose.setContent { TransactionHistoryScreen(onBack = {}) }
        waitFor("HDFC Credit Card")
        compose.onNodeWithText("+ ₹1,500.00").assertExists()
        compose.onNodeWithText("- ₹500.00").assertExists()
        compose.onNodeWithText("WITHDRAWAL · PENDING").assertExists()
    }

    @Test
    fun leaderboardRanksUnblockedUsersByEarnings() {
        val ravi = addUser("Ravi Kumar", 90000.0)
        // The highest earner is blocked and must be left out. The labels then follow rank: 90000
        // ranks first as Gold and 60000 second as Silver, although PartnerTierScreen calls 60000
        // Gold.
        addUser("Mohan Das", 100000.0).isBlocked = true
        compose.setContent { LeaderboardScreen(onBack = {}) }
        waitFor("Ravi Kumar")
        compose.onNodeWithText("${ravi.agentCode} · Gold").assertExists()
        compose.onNodeWithText("${user.agentCode} · Silver").assertExists()
        compose.onNodeWithText("Mohan Das").assertDoesNotExist()
    }

    private fun addReferral() {
        // One user referred by the current agent code, one by another code and one referral
        // payment; the screens must count only the first user.
        addUser("Neha Shah", 2500.0, referredBy = user.agentCode)
        addUser("Other Person", 100.0, referredBy = "CK99999999")
        store.transactions += StubTransaction(store.newId(), user.id, "referral", 250.0, fromUser = "Neha Shah")
    }

    @Test
    fun myReferralsShowsTheReferralsAndTheirIncome() {
        addReferral()
        var viewAll = false
        compose.setContent { MyReferralsScreen(userData, onBack = {}, onViewAll = { viewAll = true }) }
        // "1 users" counts only the user referred by this agent code, and "+ ₹250.00" is the
        // referral income.
        waitFor("1 users")
        waitFor("+ ₹250.00")
        click("View All")
        assertTrue(viewAll)
    }

    @Test
    fun referralsListShowsEveryReferral() {
        addReferral()
        compose.setContent { ReferralsListScreen(userData, onBack = {}) }
        waitFor("Neha Shah")
        compose.onNodeWithText("1 users").assertExists()
        // The referred user's own totalEarnings is expected on that user's row.
        compose.onNodeWithText("₹2,500.00").assertExists()
    }

    @Test
    fun partnerTierFollowsTotalEarnings() {
        compose.setContent { PartnerTierScreen(userData, onBack = {}) }
        compose.onNodeWithText("Gold Partner").assertExists()
        // 60000 is expected to be Gold with 40000 to go, which puts Platinum at 100000.
        compose.onNodeWithText("₹40,000.00 more to reach Platinum").assertExists()
    }
}
