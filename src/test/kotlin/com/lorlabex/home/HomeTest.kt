/*
 * Covers the home, notifications and wallet screens against Backend data seeded for each test.
 * setUp logs in a stub user with a wallet of 1000 and keeps its id, and the seeded notifications,
 * bank account and transactions are all tied to that id. Each test adds rows straight to the store
 * before composing, then checks both what the screen shows and what it wrote back.
 */
package com.lorlabex.home

import com.lorlabex.logInStubUser
import com.lorlabex.waitOnMain
import com.lorlabex.waitForText
import com.lorlabex.appComposeRule
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeContentTestRule
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import com.lorlabex.model.BankAccount
import com.lorlabex.model.UserData
import com.lorlabex.network.ApiBanner
import com.lorlabex.stub.Backend
import com.lorlabex.stub.StubNotification
import com.lorlabex.stub.StubTransaction
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeTest {

    @get:Rule
    val compose = appComposeRule()

    /**
     * A getter, so every use reads the store as it is at that moment rather than one captured at
     * construction.
     */
    private val store get() = Backend.store
    private var userId = 0

    @Before
    fun setUp() {
        userId = logInStubUser(walletAmount = 1000.0).id
    }

    @Test
    fun homeShowsTheBalanceBannersInOrderAndFeaturedProductsAndHandsOnEachTap() {
        val image = Backend.fileUrl("missing.png")
        // The banner whose last field is 1 must appear left of the one with 2, so banners are laid
        // out by that field in ascending order. The banner with a null image must not appear at
        // all.
        store.banners += listOf(
            ApiBanner(1, "Festive bonus", image, "", 2), ApiBanner(2, "Refer and earn", image, "", 1),
            ApiBanner(3, "Imageless", null, "", 0)
        )
        val taps = mutableListOf<String>()
        compose.setContent {
            HomeScreenWithFirebase(
                userName = "Asha Rao", totalBalance = "₹1000.0", onCategoryClick = { taps += it },
                onProductClick = { taps += it.id }, onViewAllClick = {}, onWalletClick = { taps += "wallet" },
                onProfileClick = {}, onNotificationClick = { taps += "bell" }
            )
        }
        compose.waitForText("Refer and earn")
        // Horizontal positions in the root show the left-to-right order of the banners.
        fun left(text: String) = compose.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.left
        assertTrue(left("Refer and earn") < left("Festive bonus"))
        compose.onNodeWithText("Imageless").assertDoesNotExist()

        compose.onNodeWithContentDescription("Notifications").performClick()
        compose.onNodeWithText("₹1000.0").performClick()
        // The screen can hold more than one scrollable node, so the first one is used.
        fun scrollTo(text: String) = compose.onAllNodes(hasScrollAction()).onFirst().performScrollToNode(hasText(text))
        for (text in listOf("Credit Cards", "Leaderboard", "My Referrals")) {
            scrollTo(text)
            compose.onNodeWithText(text).performClick()
        }
        scrollTo("Featured Products")
        compose.waitForText("Northwind Rewards Credit Card")
        compose.onNodeWithText("Northwind Rewards Credit Card").performClick()
        // Category taps hand back keys, the product tap its id, and the bell and wallet taps the
        // labels set above. The list comparison also checks the order of the taps.
        assertEquals(listOf("bell", "wallet", "credit_card", "leaderboard", "my_referrals", "101"), taps)
    }

    @Test
    fun notificationsShowTheUsersOwnAndMarkOneThenAllRead() {
        // The third notification belongs to another user, so it must neither show up nor be marked
        // read by Mark all read.
        fun add(user: Int, title: String) =
            StubNotification(store.newId(), user, title, "Details", "lead").also { store.notifications += it }
        val first = add(userId, "Lead approved")
        val second = add(userId, "Payout sent")
        val foreign = add(userId + 100, "Someone else's")
        compose.setContent { NotificationsScreen(onBack = {}) }
        compose.waitForText("Payout sent")
        compose.onNodeWithText("Someone else's").assertDoesNotExist()

        compose.onNodeWithText("Lead approved").performClick()
        // Tapping one notification marks only that one read. The test polls the same object held
        // in the store.
        compose.waitOnMain(5000) { first.isRead }
        assertFalse(second.isRead)

        compose.onNodeWithText("Mark all read").performClick()
        // The button disappears once nothing is left unread.
        compose.waitOnMain(5000) { compose.onAllNodesWithText("Mark all read").fetchSemanticsNodes().isEmpty() }
        assertTrue(second.isRead)
        assertFalse(foreign.isRead)
    }

    private fun openWalletAndWithdraw(amount: String) {
        // The account's userId ties it to the logged-in user, so the withdrawal sheet lists it.
        store.bankAccounts += BankAccount(
            id = 50, userId = "$userId", accountHolderName = "Asha Rao", accountNumber = "123456789012",
            ifscCode = "HDFC0001234", bankName = "HDFC Bank"
        )
        compose.setContent {
            WalletScreen(UserData("$userId", "Asha Rao", walletAmount = 1000.0, totalEarnings = 1500.0, withdrawn = 500.0), onBankAccountsClick = {})
        }
        compose.onNodeWithText("Withdraw").performClick()
        compose.waitForText("HDFC Bank")
        compose.onNodeWithText("Amount (₹)").performTextInput(amount)
        compose.onNodeWithText("HDFC Bank").performClick()
        compose.onNodeWithText("Submit Withdrawal Request").performScrollTo().performClick()
    }

    @Test
    fun walletShowsTheFiguresAndSendsAWithdrawalToTheChosenAccount() {
        store.transactions += StubTransaction(7, userId, "commission", 250.0, "Northwind Home Loan", "completed", createdAt = "2026-01-05 10:00:00")
        openWalletAndWithdraw("400")
        // The new request appears in the list as a debit before the store is checked.
        compose.waitForText("-₹400.0")
        listOf("₹1000.0", "₹1500.0", "₹500.0").forEach { compose.onNodeWithText(it).assertExists() }
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("+₹250.0"))
        val request = store.transactions.last()
        assertEquals(listOf(userId, "withdrawal", 400.0, "pending"), listOf(request.userId, request.type, request.amount, request.status))
        // The request's product name ends with the account's last four digits, which identifies
        // the chosen account.
        assertTrue(request.productName!!.endsWith("9012"))
    }

    @Test
    fun aWithdrawalAboveTheWalletLessPendingRequestsIsRefused() {
        // A pending withdrawal of 700 leaves 300 of the 1000 wallet available, so a request for
        // 400 is refused and no second transaction is stored.
        store.transactions += StubTransaction(7, userId, "withdrawal", 700.0, null, "pending", createdAt = "2026-01-05 10:00:00")
        openWalletAndWithdraw("400")
        compose.waitForText("Insufficient wallet balance")
        assertEquals(1, store.transactions.size)
    }
}
