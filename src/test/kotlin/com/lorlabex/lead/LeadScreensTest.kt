/*
 * Drives the lead screens (dashboard, detail, proof dialog, chat list and chat) in Robolectric
 * against Backend.store, checking both what is shown and what the store holds afterwards. setUp
 * takes a user id from logInStubUser and seeds one approved lead for it, which every test then
 * works from. Where a screen starts a file picker, pick answers the pending request with a cache
 * file's Uri and waits for idle so the result reaches the composition. Tests that move between two
 * screens keep the choice in mutableStateOf, so a screen's callback recomposes the content into
 * the next one.
 */
package com.lorlabex.lead

import com.lorlabex.logInStubUser
import kotlinx.coroutines.Dispatchers
import com.lorlabex.waitOnMain
import androidx.compose.ui.test.ExperimentalTestApi
import com.lorlabex.waitForText
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.lorlabex.stub.Backend
import com.lorlabex.stub.StubLead
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class LeadScreensTest {

    @get:Rule
    val compose = createAndroidComposeRule<ComponentActivity>(Dispatchers.Main)

    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * A getter, so Backend.store is read on every access instead of being captured once.
     */
    private val store get() = Backend.store
    private var userId = 0
    private lateinit var lead: StubLead

    @Before
    fun setUp() {
        userId = logInStubUser().id
        lead = store.addLead(userId) {
            fullName = "Ravi Kumar"; productName = "Gold Card"; status = "approved"; remark = "Card dispatched"
        }
    }

    private fun waitFor(text: String) = compose.waitForText(text)

    /**
     * The bytes are written to a file in the cache dir and returned as a file Uri; later
     * assertions compare stored upload bytes with them.
     */
    private fun file(name: String, bytes: ByteArray): Uri =
        Uri.fromFile(File(context.cacheDir, name).apply { writeBytes(bytes) })

    /** Answers the picker the screen just started with [uri]. */
    private fun pick(uri: Uri) {
        // nextStartedActivityForResult takes the latest request, so pick must follow the click
        // that opened the picker; receiveResult answers that intent with RESULT_OK and the Uri as
        // data.
        val activity = shadowOf(compose.activity)
        activity.receiveResult(activity.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(uri))
        compose.waitForIdle()
    }

    @Test
    fun dashboardListsOnlyTheUsersLeadsAndOpensOneInTheDetail() {
        // A lead owned by a different id, which the dashboard must not list.
        store.addLead(userId + 100) { productName = "Someone Else's Loan" }
        // While this is null the dashboard shows; onLeadClick sets it and the same content
        // recomposes into the detail.
        var selected by mutableStateOf<Lead?>(null)
        compose.setContent {
            selected?.let { LeadDetailScreen(it, onBack = {}) }
                ?: LeadsDashboardScreen(onLeadClick = { selected = it }, onChatClick = {})
        }
        waitFor("Gold Card")
        compose.onNodeWithText("Someone Else's Loan").assertDoesNotExist()
        // The stored status "approved" is expected on screen as "Approved".
        compose.onNodeWithText("Approved").assertExists()

        compose.onNodeWithText("Gold Card").performClick()

        // The screen's Lead holds its id as a String, so the stored numeric id is compared through
        // toString.
        assertEquals(lead.id.toString(), selected!!.id)
        compose.onNodeWithText("Lead Details").assertExists()
        compose.onNodeWithText("Ravi Kumar").assertExists()
        compose.onNodeWithText("Card dispatched").performScrollTo().assertExists()
    }

    @Test
    fun proofDialogRefusesToSubmitWithoutACompletionProof() {
        compose.setContent { LeadDetailScreen(Lead(id = lead.id.toString(), productName = "Gold Card"), onBack = {}) }
        compose.onNodeWithText("Upload Proofs").performScrollTo().performClick()
        // Index 1 is the second Choose File button, the activation slot, so the completion slot
        // stays empty.
        compose.onAllNodesWithText("Choose File")[1].performClick()
        pick(file("activation.png", byteArrayOf(9)))
        compose.onNodeWithText("activation.png").assertExists()

        compose.onNodeWithText("Submit Proofs").performScrollTo().performClick()

        // The refusal shows as a toast, the dialog staying open, and no proofUploadedAt on the
        // stored lead.
        assertEquals("Completion proof is required!", ShadowToast.getTextOfLatestToast())
        compose.onNodeWithText("Submit Proofs").assertExists()
        assertNull(store.lead(lead.id)!!.proofUploadedAt)
    }

    @Test
    fun proofDialogUploadsTheCompletionProofAloneAndTheDetailShowsIt() {
        compose.setContent { LeadDetailScreen(Lead(id = lead.id.toString(), productName = "Gold Card"), onBack = {}) }
        compose.onNodeWithText("Upload Proofs").performScrollTo().performClick()
        val bytes = byteArrayOf(1, 2, 3, 4)
        // Only the first slot, the completion proof, gets a file; the upload must succeed with the
        // activation slot empty.
        compose.onAllNodesWithText("Choose File")[0].performClick()
        pick(file("proof.png", bytes))

        compose.onNodeWithText("Submit Proofs").performScrollTo().performClick()

        // The button turning into Reupload Proofs shows that the upload finished and the detail
        // reloaded.
        waitFor("Reupload Proofs")
        assertEquals("Proofs uploaded successfully!", ShadowToast.getTextOfLatestToast())
        val stored = store.lead(lead.id)!!
        assertTrue(stored.completionProofUrl!!.startsWith(Backend.baseUrl))
        assertNull(stored.activationProofUrl)
        // single() also checks that exactly one file was stored, so the empty activation slot must
        // not upload anything.
        assertArrayEquals(bytes, store.files.values.single().bytes)
        compose.onNodeWithText("Completion Proof").assertExists()
        compose.onNodeWithText("Activation Proof").assertDoesNotExist()
    }

    @Test
    fun chatListShowsUnreadCountsAndTheChatMarksThemReadAndSendsTextWithAnImage() {
        // Two admin messages on the lead, which the list is expected to count as "2 unread".
        store.addLeadMessage(lead.id, "admin", "1", "Please share the PAN")
        store.addLeadMessage(lead.id, "admin", "1", "Any update?")
        // Null shows the list; onOpenChat stores the lead id and name, which switches the content
        // to that chat.
        var chat by mutableStateOf<Pair<String, String>?>(null)
        compose.setContent {
            chat?.let { (id, name) -> LeadChatDetailScreen(id, name, onBack = {}) }
                ?: LeadMessagesListScreen(onBack = {}, onOpenChat = { id, name -> chat = id to name })
        }
        waitFor("2 unread")

        compose.onNodeWithText("Any update?").performClick()

        // The chat is expected to open under the lead's id and its product name.
        assertEquals(lead.id.toString() to "Gold Card", chat)
        waitFor("Please share the PAN")
        // Opening the chat must mark every stored message read, not only update the screen.
        assertTrue(store.leadMessages.all { it.isRead })

        compose.onNode(hasSetTextAction()).performTextInput("PAN attached")
        compose.onNodeWithContentDescription("Select Image").performClick()
        pick(file("pan.png", byteArrayOf(7, 7)))
        compose.onNodeWithText("pan.png").assertExists()
        compose.onNodeWithContentDescription("Send").performClick()

        // A sent message clears the picked image and the input, then shows in the list.
        compose.waitOnMain { compose.onAllNodesWithText("pan.png").fetchSemanticsNodes().isEmpty() }
        waitFor("PAN attached")
        val sent = store.leadMessages.last()
        // The sent message must carry senderType "user", the logged-in id as a string and the
        // typed text.
        assertEquals(listOf("user", userId.toString(), "PAN attached"), listOf(sent.senderType, sent.senderId, sent.message))
        assertTrue(sent.imageUrl!!.startsWith(Backend.baseUrl))
    }
}
