/*
 * Tests BankAccountsScreen and its add dialog against Backend.store: the list shows only the
 * logged-in user's accounts, a valid entry is stored in normalised form, and bad entries are
 * refused. submit fills all five fields with performTextReplacement and then presses Add Account,
 * so it can be called again on the same open dialog, each call overwriting the previous values.
 */
package com.lorlabex.wallet

import com.lorlabex.logInStubUser
import com.lorlabex.waitOnMain
import com.lorlabex.waitForText
import com.lorlabex.appComposeRule
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import com.lorlabex.model.BankAccount
import com.lorlabex.stub.Backend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BankAccountsTest {

    @get:Rule
    val compose = appComposeRule()

    private val store get() = Backend.store
    private var userId = 0

    @Before
    fun setUp() {
        userId = logInStubUser().id
    }

    private fun submit(holder: String, number: String, confirm: String, ifsc: String, bank: String) {
        listOf("Account Holder Name" to holder, "Account Number" to number, "Confirm Account Number" to confirm, "IFSC Code" to ifsc, "Bank Name" to bank)
            .forEach { (label, value) -> compose.onNodeWithText(label).performScrollTo().performTextReplacement(value) }
        compose.onNodeWithText("Add Account").performScrollTo().performClick()
    }

    @Test
    fun listsTheUsersAccountsAndAddsOneThroughTheDialog() {
        store.bankAccounts += BankAccount(id = 50, userId = "$userId", accountHolderName = "Asha Rao", accountNumber = "1234567890", ifscCode = "HDFC0001234", bankName = "HDFC Bank")
        // An account under another user id, which the list must not show.
        store.bankAccounts += BankAccount(id = 51, userId = "${userId + 100}", accountNumber = "5555555555", bankName = "Other Bank")
        compose.setContent { BankAccountsScreen(onBack = {}) }
        compose.waitForText("HDFC Bank")
        compose.onNodeWithText("Other Bank").assertDoesNotExist()
        compose.onNodeWithText("Add Bank Account").performClick()
        // The input is untidy on purpose, with a padded name, a spaced number and a lower-case
        // IFSC; the stored row must be trimmed, digits only, upper-cased and pending.
        submit(" Asha Rao ", "9876 543 210", "9876543210", "sbin0001234", "State Bank")

        // The dialog closing, seen as its Add Account button gone, marks a successful add.
        compose.waitOnMain(5000) { compose.onAllNodesWithText("Add Account").fetchSemanticsNodes().isEmpty() }
        compose.waitForText("State Bank")
        val added = store.bankAccounts.last()
        assertEquals(listOf("$userId", "Asha Rao", "9876543210", "SBIN0001234", "pending"),
            listOf(added.userId, added.accountHolderName, added.accountNumber, added.ifscCode, added.status))
    }

    @Test
    fun theAddDialogRefusesShortMismatchedAndBadIfscEntries() {
        compose.setContent { BankAccountsScreen(onBack = {}) }
        compose.onNodeWithText("Add Bank Account").performClick()
        // In turn: an 8-digit number, a confirmation that differs in its last digit, and an IFSC
        // containing a space, each expected to be refused with its message while the dialog stays
        // open.
        submit("Asha Rao", "12345678", "12345678", "SBIN0001234", "State Bank")
        compose.onNodeWithText("Account number must be at least 9 digits").assertExists()
        submit("Asha Rao", "123456789", "123456780", "SBIN0001234", "State Bank")
        compose.onNodeWithText("Account numbers do not match").assertExists()
        submit("Asha Rao", "123456789", "123456789", "SBIN 000123", "State Bank")
        compose.onNodeWithText("IFSC code must be 11 characters").assertExists()
        // None of the refused entries reaches the store.
        assertTrue(store.bankAccounts.isEmpty())
    }
}
