// Part of the backend stand-in (see Backend.kt): in-memory data and endpoints, not the real server.
package com.lorlabex.stub

import com.lorlabex.network.ApiResponse
import com.lorlabex.network.ApiUserData
import com.lorlabex.network.GetUserResponse

/** register.php, login.php, get_user.php and update_fcm_token.php. */
fun authRoutes(): Map<String, (StubRequest) -> Any?> = mapOf(
    "register.php" to ::register,
    "login.php" to ::login,
    "get_user.php" to ::getUser,
    "update_fcm_token.php" to ::updateFcmToken
)

private val store get() = Backend.store

fun StubUser.toApi() = ApiUserData(
    id, fullName, email, phone, agentCode, walletAmount, totalEarnings, withdrawn, kycStatus, referredBy
)

private fun register(req: StubRequest): Any {
    val name = req.require("full_name")
    val email = req.require("email").lowercase()
    val phone = req.require("phone")
    val password = req.require("password")
    if (store.users.any { it.email == email }) return fail("This email is already registered")
    if (password.length < 6) return fail("The password must be at least 6 characters")
    val referral = req["referral_code"]?.takeIf { it.isNotBlank() }
    if (referral != null && store.users.none { it.agentCode == referral }) return fail("Referral code $referral does not exist")
    val id = store.newId()
    val user = StubUser(id, name, email, phone, password, "CK2026%04d".format(id), referral)
    store.users += user
    return ApiResponse(true, "Account created", userId = id)
}

private fun login(req: StubRequest): Any {
    val email = req.require("email").lowercase()
    val user = store.users.firstOrNull { it.email == email } ?: return fail("No user found with this email")
    if (user.password != req["password"]) return fail("Incorrect password")
    if (user.isBlocked) return fail("This account has been blocked")
    return ApiResponse(true, "Login successful", userId = user.id)
}

private fun getUser(req: StubRequest): Any {
    val user = store.user(req.int("user_id")) ?: return GetUserResponse(false, "User not found", user = null)
    return if (user.isBlocked) {
        GetUserResponse(false, "Your account has been blocked by Admin.", isBlocked = true, user = user.toApi())
    } else {
        GetUserResponse(true, null, isBlocked = false, user = user.toApi())
    }
}

private fun updateFcmToken(req: StubRequest): Any {
    val user = store.user(req.int("user_id")) ?: return fail("User not found")
    user.fcmToken = req.require("fcm_token")
    return ApiResponse(true, "Token updated")
}
