/*
 * Drives the lead forms end to end under Robolectric: a direct application form plus the
 * multi-step personal, business and home loan forms. Each form is filled in through its labelled
 * fields and submitted to the in-process Backend. setUp seeds user 7 and saves that id as the
 * session; some tests clear the session or the user list to provoke a refusal. Document pickers
 * are answered by a fake activity result registry that always returns one small cached file, so
 * every upload step has a real file to send. Success is judged from the leads and files in the
 * backend's store and from the JSON in each lead's details field.
 */
package com.lorlabex.bankData

import com.lorlabex.waitOnMain
import com.lorlabex.appComposeRule
import android.app.Application
import android.content.Intent
import android.net.Uri
import androidx.activity.compose.LocalActivityResultRegistryOwner
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.ActivityResultRegistryOwner
import androidx.activity.result.contract.ActivityResultContract
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.core.app.ActivityOptionsCompat
import androidx.test.core.app.ApplicationProvider
import com.google.gson.JsonParser
import com.lorlabex.auth.SessionManager
import com.lorlabex.category.FirebaseProductRepository
import com.lorlabex.auth.FirebaseAuthManager
import com.lorlabex.navigation.AppNavigation
import com.lorlabex.navigation.SelectedProductHolder
import androidx.navigation.compose.rememberNavController
import com.lorlabex.stub.Backend
import com.lorlabex.stub.StubLead
import com.lorlabex.stub.StubUser
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LeadFormsTest {

    @get:Rule
    val compose = appComposeRule()

    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Set by the forms' completion callbacks. submittedLead waits on it, and the refusal tests
     * assert that it stayed false.
     */
    private var done = false

    @Before
    fun setUp() {
        Backend.start()
        Backend.reset()
        // Submits depend on this user and on the saved session: clearing the session or the
        // store's users makes them fail, as the refusal tests show.
        Backend.store.users += StubUser(7, "Asha Rao", "asha@example.com", "9876543210", "secret1", "CK20260007", null)
        SessionManager(app).saveUserId(7)
    }

    /**
     * Looks the product up by id within its category and fails if that id is missing or repeated,
     * so the tests use the same data the screens list.
     */
    private fun product(category: String, id: String) =
        runBlocking { FirebaseProductRepository.getProductsByCategory(category) }.single { it.id == id }

    /** Shows [screen] with a picker that answers every launch with one small file. */
    private fun show(screen: @Composable () -> Unit) {
        // Writes 64 bytes into the cache dir. This file is the only answer the registry ever
        // gives, so deleting it, as the retry test does, makes the submit fail.
        val file = Uri.fromFile(File(app.cacheDir, "scan.jpg").apply { writeBytes(ByteArray(64) { it.toByte() }) })
        val owner = object : ActivityResultRegistryOwner {
            override val activityResultRegistry = object : ActivityResultRegistry() {
                // Every launch is answered at once with the file Uri, whatever its contract, so a
                // single tap on a document button fills that slot without any real picker.
                override fun <I, O> onLaunch(code: Int, contract: ActivityResultContract<I, O>, input: I, options: ActivityOptionsCompat?) {
                    dispatchResult(code, file)
                }
            }
        }
        // Providing the owner through the composition local makes result launchers created inside
        // the screen use this registry instead of an activity's.
        compose.setContent { CompositionLocalProvider(LocalActivityResultRegistryOwner provides owner, content = screen) }
    }

    /**
     * Each field is found by its label and scrolled into view first, because the long forms place
     * most inputs off screen.
     */
    private fun type(vararg fields: Pair<String, String>) =
        fields.forEach { (label, text) -> compose.onNodeWithText(label).performScrollTo().performTextInput(text) }

    private fun click(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()

    /** The submit button; the title of a direct form reads "Add Lead" too. */
    private fun addLead() = compose.onNode(hasText("Add Lead") and hasClickAction())

    /**
     * Both reference blocks use the same labels, so each label matches two nodes; repeat(2) fills
     * the first and then the second with the same value.
     */
    private fun fillReferences() = listOf("Name *" to "RAVI", "Phone *" to "9123456780", "Relation *" to "Friend", "Address *" to "Pune")
        .forEach { (label, text) -> repeat(2) { compose.onAllNodesWithText(label)[it].performScrollTo().performTextInput(text) } }

    private fun submittedLead(): StubLead {
        // Waits for the done callback before reading the store. single() fails if the submit
        // stored no lead or more than one.
        compose.waitOnMain(10000) { done }
        return Backend.store.leads.single()
    }

    @Test
    fun applicationFormAddsTheLeadAndOpensTheBankLink() {
        val card = product("credit_card", "101")
        SelectedProductHolder.setProduct(card)
        // Starts at the bankDetails route of the real navigation, with the product preset in
        // SelectedProductHolder. This covers the path from the details screen, through the notice
        // dialog, to the form.
        show { AppNavigation(rememberNavController(), "bankDetails", FirebaseAuthManager(app)) }
        addLead().performClick()
        // Cancel closes the notice without leaving the details screen, so Add Lead can be pressed
        // again.
        compose.onNodeWithText("Cancel").performClick()
        compose.onNodeWithText("Important Notice").assertDoesNotExist()
        addLead().performClick()
        compose.onNodeWithText("Continue").performClick()
        type("Full Name *" to "Meera Iyer", "PAN Number *" to "abcde1234f", "Mobile Number *" to "9876543210",
            "Email Address *" to "Meera@Example.com")
        // Submit stays disabled until every required field, the PIN code included, is filled.
        compose.onNodeWithText("Submit Application").assertIsNotEnabled()
        type("PIN Code *" to "411001")
        click("Submit Application")

        compose.waitOnMain(10000) { Shadows.shadowOf(app).peekNextStartedActivity() != null }
        val lead = Backend.store.leads.single()
        // The stored name and PAN come back upper-cased and the email lower-cased. The category is
        // stored as its display name rather than its key.
        assertEquals(listOf(7, "MEERA IYER", "ABCDE1234F", "9876543210", "meera@example.com", "411001", "101", "Credit Card", "CK2026001"),
            listOf(lead.userId, lead.fullName, lead.panCard, lead.phone, lead.email, lead.pincode, lead.productId, lead.productCategory, lead.referralCode))
        val browser = Shadows.shadowOf(app).nextStartedActivity
        // Once the lead is stored, the product's redirect URL is opened with a view intent.
        assertEquals(Intent.ACTION_VIEW to card.redirectUrl, browser.action to browser.dataString)
    }

    @Test
    fun applicationFormShowsTheServersRefusalWithoutASession() {
        SessionManager(app).clear()
        // The form is shown directly with no saved session, so the server's message is expected on
        // screen and neither a lead nor the completion callback should follow.
        show { ApplicationFormScreen(product("credit_card", "101"), {}, { done = true }, "") }
        type("Full Name *" to "Meera Iyer", "PAN Number *" to "ABCDE1234F", "Mobile Number *" to "9876543210",
            "Email Address *" to "meera@example.com", "PIN Code *" to "411001")
        click("Submit Application")
        compose.waitOnMain(5000) { compose.onAllNodesWithText("User not found").fetchSemanticsNodes().isNotEmpty() }
        assertTrue(Backend.store.leads.isEmpty() && !done)
    }

    @Test
    fun personalLoanLeadWithDocumentsReachesTheStandIn() {
        show { DetailedPersonalLoanFormScreen(product("personal_loan", "202"), {}, { done = true }, "") }
        type("Full Name *" to "Meera Iyer", "Mobile Number *" to "9876543210", "Personal Email" to "meera@example.com",
            "Father's Name *" to "Raghu Iyer", "Mother's Name *" to "Lata Iyer", "Date of Birth (DD/MM/YYYY) *" to "01/02/1990")
        // Choosing Married adds a required spouse name, so Next Step stays disabled until that
        // field is filled.
        compose.onNodeWithContentDescription("Choose Marital Status").performScrollTo().performClick()
        compose.onNodeWithText("Married").performClick()
        compose.onNodeWithText("Next Step").assertIsNotEnabled()
        type("Spouse Name *" to "Arun Iyer")
        click("Next Step")
        type("PAN Number *" to "ABCDE1234F", "Current Address *" to "1 MG Road, Pune", "Permanent Address *" to "1 MG Road, Pune",
            "PIN Code *" to "411001")
        click("Next Step")
        type("Company Name *" to "Globex", "Monthly Salary *" to "85000", "Total Experience (years) *" to "6",
            "Required Loan Amount *" to "500000")
        click("Add EMI")
        type("EMI 1 Bank" to "SBI")
        // An EMI row with a bank but no amount blocks the step; both parts are needed.
        compose.onNodeWithText("Next Step").assertIsNotEnabled()
        type("EMI 1 Amount" to "4000")
        click("Next Step")
        fillReferences()
        click("Next Step")
        // Each click opens the fake picker and fills one document slot. These four leave submit
        // disabled, and the address proof makes five, which matches the file count asserted below.
        listOf("Aadhaar Front *", "Aadhaar Back *", "PAN Card *", "Salary Slip 1 *").forEach(::click)
        addLead().assertIsNotEnabled()
        click("Address Proof *")
        addLead().performScrollTo().performClick()

        val lead = submittedLead()
        val details = JsonParser.parseString(lead.details).asJsonObject
        // No referral code was passed to this form, so the lead carries null rather than an empty
        // string.
        assertEquals(listOf("personal_loan", "MEERA IYER", null), listOf(lead.productCategory, lead.fullName, lead.referralCode))
        assertEquals("ARUN IYER", details["spouseName"].asString)
        // This form stores EMIs as a JSON array of bank and amount pairs, and an unused optional
        // slot such as the second salary slip is sent as an empty string.
        assertEquals("""[{"bank":"SBI","amount":"4000"}]""", details["existingEmis"].toString())
        val docs = details.getAsJsonObject("documents")
        assertEquals("", docs["salary_slip_2"].asString)
        assertEquals(5, Backend.store.files.size)
        // Each document entry is a URL ending in the key of a stored file, which ties the details
        // entry to an actual upload.
        assertTrue(Backend.store.files.keys.any { docs["aadhar_front"].asString.endsWith(it) })
    }

    @Test
    fun businessLoanLeadWithDocumentsReachesTheStandIn() {
        show { DetailedBusinessLoanFormScreen(product("business_loan", "401"), {}, { done = true }, "CK20260001") }
        type("Full Name *" to "Meera Iyer", "Mobile Number *" to "9876543210", "Father's Name *" to "Raghu Iyer",
            "Mother's Name *" to "Lata Iyer", "Date of Birth (DD/MM/YYYY) *" to "01/02/1990")
        click("Next Step")
        type("Aadhaar Number *" to "123456789012", "PAN Number *" to "ABCDE1234F", "Business Name *" to "Iyer Traders",
            "Nature of Business *" to "Retail", "Business Vintage (years) *" to "5", "Annual Turnover *" to "2400000",
            "Monthly Business Income *" to "150000", "Business Address *" to "2 FC Road, Pune")
        // Everything except the business PIN code is filled, so the step is still blocked.
        compose.onNodeWithText("Next Step").assertIsNotEnabled()
        type("Business PIN Code *" to "411004")
        click("Next Step")
        type("Required Loan Amount *" to "1000000", "Current Account Bank *" to "HDFC", "Current Account Number *" to "50100012345678")
        click("Next Step")
        fillReferences()
        click("Next Step")
        listOf("Aadhaar Front *", "Aadhaar Back *", "PAN Card *", "Bank Statement (Current Account) *", "ITR Documents *",
            "Upload Utility Bill *").forEach(::click)
        addLead().assertIsNotEnabled()
        // The declaration is the last gate: with all six documents uploaded, submit becomes
        // enabled only after it is ticked.
        compose.onNodeWithText("I hereby declare", substring = true).performScrollTo().performClick()
        addLead().assertIsEnabled()
        addLead().performScrollTo().performClick()

        val lead = submittedLead()
        val details = JsonParser.parseString(lead.details).asJsonObject
        assertEquals(listOf("business_loan", "411004", "CK20260001"), listOf(lead.productCategory, lead.pincode, lead.referralCode))
        assertEquals(listOf("IYER TRADERS", "HDFC"), listOf(details["businessName"].asString, details["currentAccountBankName"].asString))
        assertEquals(6, Backend.store.files.size)
        // Document URLs point under the backend's files path.
        assertTrue(details.getAsJsonObject("documents")["itr_documents"].asString.startsWith(Backend.baseUrl + "files/"))
    }

    /** Home-loan steps 1 and 2 after get_user.php's prefill (name, mobile, email). */
    private fun homeLoanToStep3() {
        show { DetailedHomeLoanFormScreen(product("home_loan", "501"), {}, { done = true }, "CK20260001") }
        // Waits for the name prefill before typing. This form's Next Step label has two spaces,
        // unlike the other forms.
        compose.waitOnMain(5000) { compose.onAllNodesWithText("Asha Rao").fetchSemanticsNodes().isNotEmpty() }
        type("Father's Name *" to "Raghu Rao", "Mother's Name *" to "Lata Rao", "Date of Birth (DD/MM/YYYY) *" to "01/02/1990")
        click("Next  Step")
        type("Aadhar Number" to "123456789012", "PAN Number" to "ABCDE1234F", "Current Address" to "1 MG Road, Pune",
            "Permanent Address" to "1 MG Road, Pune", "Pincode" to "411001")
        click("Next  Step")
    }

    private fun typeProperty() = type("Property Value *" to "6000000", "Required Loan Amount *" to "4000000",
        "Property Address *" to "5 Baner Road, Pune", "Property PIN Code *" to "411045")

    /** A salaried applicant with one EMI through steps 3 to 5, up to the enabled submit button. */
    private fun homeLoanToSubmit() {
        homeLoanToStep3()
        type("Company Name *" to "Globex", "Designation *" to "Manager", "Net Monthly Salary *" to "85000",
            "Salary Credit Bank *" to "HDFC", "Current Company Experience (years) *" to "3", "Total Experience (years) *" to "6")
        typeProperty()
        click("Add EMI")
        type("EMI 1 Bank" to "SBI", "EMI 1 Amount" to "4000")
        click("Next  Step")
        fillReferences()
        click("Next  Step")
        listOf("Aadhaar Front *", "Aadhaar Back *", "PAN Card *", "Sale Agreement *", "Property Papers *",
            "Upload Utility Bill *", "Slip 1 *", "Bank Statement (Last 6 Months) *").forEach(::click)
        addLead().assertIsNotEnabled()
        // onNode requires exactly one toggleable node, the declaration. Ticking it leaves submit
        // enabled for the callers.
        compose.onNode(isToggleable()).performScrollTo().performClick()
    }

    @Test
    fun homeLoanLeadThroughTheFiveStepsReachesTheStandIn() {
        homeLoanToSubmit()
        addLead().performScrollTo().performClick()

        val lead = submittedLead()
        val details = JsonParser.parseString(lead.details).asJsonObject
        // Name and phone come from the session user's prefill, not from typed input.
        assertEquals(listOf(7, "Asha Rao", "9876543210", "Northwind Home Loan", "Home Loan", "CK20260001"),
            listOf(lead.userId, lead.fullName, lead.phone, lead.productName, lead.productCategory, lead.referralCode))
        // Unlike the personal loan form, this one flattens EMIs into a bank:amount string and
        // copies the product's bank and rate into details.
        assertEquals(listOf("Northwind Bank", "8.5% p.a.", "SBI:4000", "MANAGER"),
            listOf("product_bank", "product_interest_rate", "existing_emis", "designation").map { details[it].asString })
        // Eight documents were picked in homeLoanToSubmit, one file each.
        assertEquals(8, Backend.store.files.size)
        assertTrue(details.getAsJsonObject("documents")["sale_agreement"].asString.startsWith(Backend.baseUrl + "files/"))
    }

    @Test
    fun homeLoanShowsTheRefusalAndAllowsARetry() {
        homeLoanToSubmit()
        // Removing the cached file makes the submit fail with the network message. The bytes are
        // kept so the file can be restored afterwards.
        val scan = File(app.cacheDir, "scan.jpg")
        val bytes = scan.readBytes()
        scan.delete()
        addLead().performScrollTo().performClick()
        compose.waitOnMain(5000) { compose.onAllNodesWithText("Failed to upload lead data. Please check network status.").fetchSemanticsNodes().isNotEmpty() }
        assertTrue(Backend.store.leads.isEmpty() && !done)
        scan.writeBytes(bytes)
        // With the file restored but the store's users cleared, the submit fails with a
        // server-error message instead, and the button stays enabled for another try.
        Backend.store.users.clear()
        addLead().performScrollTo().performClick()
        compose.waitOnMain(5000) { compose.onAllNodesWithText("Server error during data sync. Please try again.").fetchSemanticsNodes().isNotEmpty() }
        addLead().assertIsEnabled()
        assertTrue(Backend.store.leads.isEmpty() && !done)
    }

    @Test
    fun homeLoanSelfEmployedStepNeedsTheBusinessFields() {
        homeLoanToStep3()
        compose.onNodeWithContentDescription("Choose Employment Type").performScrollTo().performClick()
        compose.onNodeWithText("Self-Employed").performClick()
        type("Business Name *" to "Rao Traders", "Nature of Business *" to "Retail", "Business Vintage (years) *" to "5",
            "Annual Turnover *" to "2400000", "Monthly Business Income *" to "150000", "Business Address *" to "2 FC Road, Pune",
            "Business PIN Code *" to "41100")
        typeProperty()
        compose.onNodeWithText("Next  Step").assertIsNotEnabled()
        type("Business PIN Code *" to "4")
        compose.onNodeWithText("Next  Step").assertIsEnabled()
    }
}
