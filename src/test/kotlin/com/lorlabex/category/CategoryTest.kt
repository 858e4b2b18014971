/*
 * Checks the product catalogue and its screens. Each category key, from CategoryScreen or
 * productCategories, must return only its own active products. FirebaseBankDetailsScreen must
 * switch its fee labels when the product's category changes. Sharing a product must open a chooser
 * and record the share both in Firestore and in the Backend.
 */
package com.lorlabex.category

import com.lorlabex.waitOnMain
import com.lorlabex.appComposeRule
import android.app.Application
import android.content.Intent
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.Timestamp
import com.google.firebase.firestore.FirebaseFirestore
import com.lorlabex.stub.Backend
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows

@RunWith(RobolectricTestRunner::class)
class CategoryTest {

    @get:Rule
    val compose = appComposeRule()

    @Before
    fun setUp() {
        Backend.start()
        Backend.reset()
    }

    /**
     * Fetches synchronously from the same repository the screens read, so assertions see the same
     * seeded products.
     */
    private fun products(key: String) = runBlocking { FirebaseProductRepository.getProductsByCategory(key) }

    /**
     * Scrolls the single scrollable container until a node with the text is composed, since
     * off-screen rows of a lazy list are not composed and a plain lookup would miss them.
     */
    private fun scrollTo(text: String) = compose.onNode(hasScrollAction()).performScrollToNode(hasText(text))

    @Test
    fun eachCategoryKeyOpensOnlyItsOwnActiveProducts() {
        var opened: String? = null
        compose.setContent { CategoryScreen(onViewAllLoans = { opened = it }, onBackClick = {}) }
        scrollTo("Loan Against Property")
        compose.onNodeWithText("Loan Against Property").performClick()
        // The tile hands back a category key, and the repository resolves that key to exactly one
        // product.
        assertEquals(listOf("Harbor Loan Against Property"), products(opened!!).map { it.name })

        val found = productCategories.map { products(it.id) }
        // Every category in productCategories has at least one product.
        assertTrue(found.none { it.isEmpty() })
        val ids = found.flatten().map { it.id }
        // No product under two keys; inactive ones (104, 502) and another partner's (901) nowhere.
        assertEquals(ids.distinct(), ids)
        assertTrue(ids.none { it in listOf("104", "502", "901") })
        // "Credit Card", "Credit Cards" and "Secured Credit Card"; spaces match underscores.
        assertEquals(listOf("101", "102", "103"), products("credit_card").map { it.id })
        // A display name with a space returns the same list as the underscored key.
        assertEquals(products("home_loan"), products("Home Loan"))
    }

    @Test
    fun detailsShowTheFeeLabelsOfTheCategoryAndTheFeatures() {
        // Held in Compose state, so reassigning it below recomposes the same screen with the home
        // loan.
        var product by mutableStateOf(products("credit_card").first())
        var applied = false
        compose.setContent {
            FirebaseBankDetailsScreen(product, onApplyClick = { applied = true }, onBackClick = {}, onShareClick = {})
        }
        compose.onNodeWithText("Earn Upto ₹1500").assertExists()
        scrollTo("Joining Fee")
        compose.onNodeWithText("Annual Fee").assertExists()
        scrollTo("5% cashback on online shopping")
        compose.onNodeWithText("Ready to Apply?").assertExists()

        product = products("home_loan").single()
        // A loan shows a processing fee and an interest rate where a card shows joining and annual
        // fees.
        scrollTo("Processing Fee")
        compose.onNodeWithText("Interest Rate").assertExists()
        compose.onNodeWithText("8.5% p.a.").assertExists()
        scrollTo("Tenure up to 30 years")
        compose.onNodeWithText("Add Lead").performClick()
        assertTrue(applied)
    }

    @Test
    fun shareOpensTheChooserStoresTheFirestoreRecordAndReachesTheBackend() {
        val card = products("credit_card").first()
        var shared = false
        compose.setContent {
            FirebaseBankDetailsScreen(
                card, onApplyClick = {}, onBackClick = {}, onShareClick = { shared = true }, userReferralCode = "CK20260001"
            )
        }
        compose.onNodeWithContentDescription("Share").performClick()

        val chooser = Shadows.shadowOf(ApplicationProvider.getApplicationContext<Application>()).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the real send intent in EXTRA_INTENT, so the share text is read from
        // that inner intent. The untyped getter is deprecated, hence the suppression.
        @Suppress("DEPRECATION")
        val text = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text.contains("🎯 Northwind Rewards Credit Card") && text.contains("• ✅ 5% cashback"))
        // The share id is captured from the link so that the Backend row and the Firestore
        // document can both be looked up by it.
        val shareId = Regex("/leads/\\?ref=CK20260001&share=(\\w+)&partner=lorlabex").find(text)!!.groupValues[1]
        assertTrue(shared)

        // The Backend write is not done when the chooser opens, so the test polls for it.
        compose.waitOnMain(5000) { Backend.store.shares.isNotEmpty() }
        val synced = Backend.store.shares.single()
        assertEquals(listOf(shareId, "101", "CK20260001"), listOf(synced.id, synced.productId, synced.referralCode))
        // The Firestore document is keyed by the same share id and holds the product, the referral
        // code, a partner id and a Timestamp.
        val doc = FirebaseFirestore.getInstance().collection("shares").document(shareId).get().result.data!!
        assertEquals(listOf("101", "CK20260001", "lorlabex_finance"), listOf(doc["productId"], doc["referralCode"], doc["partnerId"]))
        assertTrue(doc["sharedAt"] is Timestamp)
    }
}
