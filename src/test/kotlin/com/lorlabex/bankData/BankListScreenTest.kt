/*
 * Renders BankListScreen for the credit card category and drives it the way a user would: sharing
 * a product, opening one, searching, filtering with a tab and switching category. The callbacks
 * write into local variables, so the test can check which product id or category key each tap
 * hands back.
 */
package com.lorlabex.bankData

import com.lorlabex.waitOnMain
import com.lorlabex.appComposeRule
import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.lorlabex.stub.Backend
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows

@RunWith(RobolectricTestRunner::class)
class BankListScreenTest {

    @get:Rule
    val compose = appComposeRule()

    @Before
    fun setUp() {
        Backend.start()
        Backend.reset()
    }

    @Test
    fun listsTheCategorySharesOpensFiltersAndSwitchesCategory() {
        var opened: String? = null
        var switched: String? = null
        compose.setContent {
            BankListScreen("credit_card", { opened = it.id }, {}, {}, "CK20260001", { switched = it })
        }
        // The list loads asynchronously, so the test waits up to five seconds for the first card
        // before asserting. The platinum card asserted absent right after does not belong in this
        // category's list.
        compose.waitOnMain(5000) { compose.onAllNodesWithText("Northwind Rewards Credit Card").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Northwind Platinum Card").assertDoesNotExist()

        compose.onNodeWithContentDescription("Share Northwind Rewards Credit Card").performClick()
        val app = ApplicationProvider.getApplicationContext<Application>()
        // Sharing starts a chooser activity, which Robolectric's shadow application records
        // instead of launching.
        assertEquals(Intent.ACTION_CHOOSER, Shadows.shadowOf(app).nextStartedActivity.action)
        compose.onNodeWithText("Sunrise Lifetime Free Card").performClick()
        // Opening a product reports its id, not its name.
        assertEquals("102", opened)

        compose.onNodeWithText("Search products").performTextInput("harbor")
        compose.onNodeWithText("Harbor Secured Credit Card").assertExists()
        compose.onNodeWithText("Northwind Rewards Credit Card").assertDoesNotExist()
        compose.onNodeWithText("TOP SELLING").performClick()
        // The search text is still applied, so selecting the top-selling tab on top of it leaves
        // no product to show.
        compose.onNodeWithText("No Matching Products").assertExists()

        // The category chip can sit off screen, so it is scrolled into view before the click.
        compose.onNodeWithText("Personal Loans").performScrollTo().performClick()
        assertEquals("personal_loan", switched)
    }
}
