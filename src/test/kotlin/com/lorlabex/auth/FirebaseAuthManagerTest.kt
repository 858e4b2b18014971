/*
 * Exercises FirebaseAuthManager against the in-process Backend under Robolectric: creating an
 * account, logging in and logging out. Each test checks both the returned Result values and the
 * session state those calls leave behind. setUp empties the backend and logs out before every
 * test, so each test starts with no users and no session.
 */
package com.lorlabex.auth

import androidx.test.core.app.ApplicationProvider
import com.lorlabex.stub.Backend
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FirebaseAuthManagerTest {

    private lateinit var auth: FirebaseAuthManager

    @Before
    fun setUp() {
        Backend.start()
        Backend.reset()
        auth = FirebaseAuthManager(ApplicationProvider.getApplicationContext())
        // Clears any session an earlier test left behind, because the failure tests assert that
        // nobody is logged in at the end.
        auth.logout()
    }

    @Test
    fun createAccountStoresTheSessionAndGetUserDataReadsTheUserBack() = runBlocking {
        // The first account is created with an empty referral code so that its agentCode can be
        // read back and used as the second account's referrer. The ids come back as strings, which
        // is why they are passed through toInt before comparing with getCurrentUserId.
        val referrerId = auth.createAccount("Asha Rao", "9876543210", "asha@example.com", "secret1", "").getOrThrow()
        val referrerCode = auth.getUserData(referrerId).getOrThrow().agentCode

        val id = auth.createAccount("Ravi Kumar", "9123456780", "ravi@example.com", "secret2", referrerCode).getOrThrow()

        assertTrue(auth.isUserLoggedIn())
        assertEquals(id.toInt(), auth.getCurrentUserId())
        val user = auth.getUserData(id).getOrThrow()
        assertEquals("Ravi Kumar", user.fullName)
        assertEquals("ravi@example.com", user.email)
        assertEquals(referrerCode, user.referredBy)
        assertEquals("NOT_STARTED", user.kycStatus)
    }

    @Test
    fun createAccountFailuresCarryTheServerMessage() = runBlocking {
        auth.createAccount("Asha Rao", "9876543210", "asha@example.com", "secret1", "").getOrThrow()
        // Logging out here means the final isUserLoggedIn check shows that the failed calls log
        // nobody in, rather than testing whether the earlier success was undone.
        auth.logout()

        val duplicate = auth.createAccount("Other", "9000000000", "asha@example.com", "secret9", "")
        val shortPassword = auth.createAccount("Other", "9000000000", "other@example.com", "abc", "")

        // Only a substring of each message is checked, so the server's wording can change as long
        // as it still names the field at fault.
        assertTrue(duplicate.exceptionOrNull()!!.message!!.contains("email"))
        assertTrue(shortPassword.exceptionOrNull()!!.message!!.contains("password"))
        assertFalse(auth.isUserLoggedIn())
    }

    @Test
    fun loginChecksThePasswordAndTheEmailAndLogoutClearsTheSession() = runBlocking {
        val id = auth.createAccount("Asha Rao", "9876543210", "asha@example.com", "secret1", "").getOrThrow()
        auth.logout()

        val wrongPassword = auth.login("asha@example.com", "wrong-one")
        val unknownEmail = auth.login("nobody@example.com", "secret1")
        assertTrue(wrongPassword.exceptionOrNull()!!.message!!.contains("password"))
        assertTrue(unknownEmail.exceptionOrNull()!!.message!!.contains("user"))
        assertFalse(auth.isUserLoggedIn())

        assertEquals(id, auth.login("asha@example.com", "secret1").getOrThrow())
        // A fresh SessionManager on the same context reads the id that login saved, so the id must
        // be persisted and not just held inside the manager.
        assertEquals(id.toInt(), SessionManager(ApplicationProvider.getApplicationContext()).getUserId())

        auth.logout()
        // After logout clears the session, getCurrentUserId reports -1.
        assertEquals(-1, auth.getCurrentUserId())
    }
}
