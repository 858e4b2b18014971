/*
 * Calls the backend for login, registration and the user profile, and keeps the resulting id in
 * SessionManager. Every suspend call is wrapped in runCatching, so network errors and the
 * exceptions thrown for a bad reply both come back as a failed Result. A reply counts as success
 * only when the HTTP call succeeded, a body arrived and its status flag is true.
 */
package com.lorlabex.auth

import android.content.Context
import com.lorlabex.model.UserData
import com.lorlabex.network.ApiClient
import com.lorlabex.network.GetUserRequest
import com.lorlabex.network.LoginRequest
import com.lorlabex.network.RegisterRequest

/**
 * Despite its name this works over the app's own API, not Firebase Auth. login and createAccount
 * return the backend user id as a String and store it in SessionManager; logout clears it. A
 * failure carries the server's message, which the callers match on ("email", "password", "user").
 */
class FirebaseAuthManager(context: Context) {

    private val sessionManager = SessionManager(context)
    /**
     * A getter, so each call reads ApiClient.apiService again instead of holding one instance.
     */
    private val api get() = ApiClient.apiService

    /**
     * Logged in means any stored id other than SessionManager's -1 default.
     */
    fun isUserLoggedIn(): Boolean = sessionManager.getUserId() != -1

    fun getCurrentUserId(): Int = sessionManager.getUserId()

    fun logout() {
        sessionManager.clear()
    }

    suspend fun login(email: String, password: String): Result<String> = runCatching {
        val response = api.login(LoginRequest(email.trim(), password))
        val body = response.body()
        // The server's message is preferred. Without a body, the HTTP code is used instead, for
        // example "Login failed (HTTP 500)".
        if (!response.isSuccessful || body == null || !body.status) {
            throw Exception(body?.message ?: "Login failed (HTTP ${response.code()})")
        }
        // Some responses carry the id at the top level, others only inside user.
        val id = body.userId ?: body.user?.id ?: throw Exception("Login failed: no user id")
        // The id is saved only after every check has passed, so a failed login never overwrites a
        // stored session.
        sessionManager.saveUserId(id)
        id.toString()
    }

    suspend fun createAccount(
        name: String,
        phone: String,
        email: String,
        password: String,
        referralCode: String
    ): Result<String> = runCatching {
        // A blank referral code is sent as null, not as an empty string.
        val request = RegisterRequest(
            fullName = name.trim(),
            phone = phone.trim(),
            email = email.trim(),
            password = password,
            referralCode = referralCode.trim().ifBlank { null }
        )
        val response = api.register(request)
        val body = response.body()
        if (!response.isSuccessful || body == null || !body.status) {
            throw Exception(body?.message ?: "Registration failed (HTTP ${response.code()})")
        }
        val id = body.userId ?: body.user?.id ?: throw Exception("Registration failed: no user id")
        sessionManager.saveUserId(id)
        id.toString()
    }

    /**
     * Maps ApiUserData the way the main screen's status poll does: absent values take the model's
     * defaults and the KYC status is upper-cased.
     */
    suspend fun getUserData(userId: String): Result<UserData> = runCatching {
        // userId.toInt() throws for a non-numeric id, and runCatching turns that into a failed
        // Result.
        val response = api.getUser(GetUserRequest(userId.toInt()))
        val body = response.body()
        val user = body?.user
        // A true status that comes without a user object is also treated as a failure.
        if (!response.isSuccessful || body == null || !body.status || user == null) {
            throw Exception(body?.message ?: "Failed to fetch user data")
        }
        UserData(
            userId = user.id.toString(),
            fullName = user.fullName ?: "",
            email = user.email ?: "",
            phone = user.phone ?: "",
            agentCode = user.agentCode ?: "",
            walletAmount = user.walletAmount ?: 0.0,
            totalEarnings = user.totalEarnings ?: 0.0,
            withdrawn = user.withdrawn ?: 0.0,
            kycStatus = (user.kycStatus ?: "NOT_STARTED").uppercase(),
            referredBy = user.referredBy ?: ""
        )
    }
}
