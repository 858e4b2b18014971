// Part of the backend stand-in (see Backend.kt): in-memory data and endpoints, not the real server.
package com.lorlabex.stub

import com.lorlabex.network.ApiKycData
import com.lorlabex.network.ApiLeaderboardUser
import com.lorlabex.network.ApiResponse
import com.lorlabex.network.ApiTicket
import com.lorlabex.network.ApiTicketReply
import com.lorlabex.network.ApiTransaction
import com.lorlabex.network.CreateTicketResponse
import com.lorlabex.network.GetKycUserResponse
import com.lorlabex.network.GetLeaderboardResponse
import com.lorlabex.network.GetReferralIncomeResponse
import com.lorlabex.network.GetReferralsResponse
import com.lorlabex.network.GetTicketRepliesResponse
import com.lorlabex.network.GetTicketsResponse
import com.lorlabex.network.GetTransactionsResponse
import com.lorlabex.network.KycResponse
import com.lorlabex.network.Referral
import com.lorlabex.network.ReferralIncome
import java.util.Locale

/** A support ticket of a user with its replies (senderType "user" or "admin"), oldest first. */
class StubTicket(val userId: Int, var ticket: ApiTicket, val replies: MutableList<ApiTicketReply> = mutableListOf())

/** KYC, support tickets, transactions, leaderboard and referrals. */
fun profileRoutes(): Map<String, (StubRequest) -> Any?> = mapOf(
    "get_kyc_user.php" to ::getKycUser,
    "submit_kyc.php" to ::submitKyc,
    "get_support_tickets.php" to ::getSupportTickets,
    "create_support_ticket.php" to ::createSupportTicket,
    "get_ticket_replies.php" to ::getTicketReplies,
    "reply_ticket_user.php" to ::replyTicketUser,
    "get_transactions.php" to ::getTransactions,
    "get_leaderboard.php" to ::getLeaderboard,
    "get_my_referrals.php" to ::getMyReferrals,
    "get_referral_income.php" to ::getReferralIncome
)

private val store get() = Backend.store

private val KYC_IMAGES = listOf("profile_image", "aadhar_front", "aadhar_back", "pan_image")

private fun getKycUser(req: StubRequest): Any {
    val user = store.user(req.int("user_id")) ?: return fail("User not found")
    return GetKycUserResponse(true, store.kyc[user.id])
}

/** Keeps the four images and the details as a PENDING submission; a pending or approved one stays. */
private fun submitKyc(req: StubRequest): Any {
    val user = store.user(req.int("user_id")) ?: return fail("User not found")
    if (store.kyc[user.id]?.status in listOf("PENDING", "APPROVED")) return fail("KYC is already submitted")
    val fields = listOf("full_name", "phone_number", "aadhar_number", "pan_number").map { req.require(it) }
    val urls = KYC_IMAGES.map { store.saveFile(req.files[it] ?: throw IllegalArgumentException("$it is required")) }
    store.kyc[user.id] = ApiKycData(fields[0], fields[1], fields[2], fields[3], urls[0], urls[1], urls[2], urls[3], "PENDING", now())
    user.kycStatus = "PENDING"
    return KycResponse(true)
}

private fun ticket(req: StubRequest) = store.tickets.firstOrNull { it.ticket.id == req.int("ticket_id") }

private fun getSupportTickets(req: StubRequest): Any {
    val id = req.int("user_id")
    return GetTicketsResponse(true, store.tickets.filter { it.userId == id }.map { it.ticket }.asReversed())
}

private fun createSupportTicket(req: StubRequest): Any {
    val user = store.user(req.int("user_id")) ?: return fail("User not found")
    val time = now()
    val ticket = ApiTicket(
        store.newId(), req.require("subject"), req.require("category"), req.require("message"),
        "open", req["priority"] ?: "normal", null, null, time, time
    )
    store.tickets += StubTicket(user.id, ticket)
    return CreateTicketResponse(true, ticket.id, "Ticket created")
}

private fun getTicketReplies(req: StubRequest): Any {
    val ticket = ticket(req) ?: return fail("Ticket not found")
    return GetTicketRepliesResponse(true, ticket.replies)
}

private fun replyTicketUser(req: StubRequest): Any {
    val ticket = ticket(req) ?: return fail("Ticket not found")
    val time = now()
    ticket.replies += ApiTicketReply(store.newId().toString(), ticket.ticket.id.toString(), "user", req.require("message"), time)
    ticket.ticket = ticket.ticket.copy(updatedAt = time)
    return ApiResponse(true, "Reply sent")
}

/** The user's transactions, newest first. */
private fun getTransactions(req: StubRequest): Any {
    val user = store.user(req.int("user_id")) ?: return fail("User not found")
    val list = store.transactions.filter { it.userId == user.id }.asReversed()
    return GetTransactionsResponse(true, list.map { ApiTransaction(it.id.toString(), it.type, it.amount, it.productName, it.status, it.createdAt) })
}

/** Type "all_time": the 50 unblocked users with the highest total earnings; the top three get a medal badge. */
private fun getLeaderboard(req: StubRequest): Any {
    if (req.require("type") != "all_time") return fail("Unknown leaderboard type")
    val ranked = store.users.filter { !it.isBlocked }.sortedByDescending { it.totalEarnings }.take(50)
    return GetLeaderboardResponse(true, ranked.mapIndexed { i, u ->
        ApiLeaderboardUser(u.id.toString(), u.fullName, u.agentCode, listOf("Gold", "Silver", "Bronze").getOrNull(i),
            String.format(Locale.US, "%.2f", u.totalEarnings))
    })
}

/** The users who signed up with the agent code. */
private fun getMyReferrals(req: StubRequest): Any {
    val code = req.require("agent_code")
    return GetReferralsResponse(true, store.users.filter { it.referredBy == code }.map {
        Referral(it.id, it.fullName, it.agentCode, it.totalEarnings, it.createdAt)
    })
}

/** The user's "referral" credits. */
private fun getReferralIncome(req: StubRequest): Any {
    val user = store.user(req.int("user_id")) ?: return fail("User not found")
    return GetReferralIncomeResponse(true, store.transactions.filter { it.userId == user.id && it.type == "referral" }.map {
        ReferralIncome(it.id, it.amount, it.fromUser, it.createdAt)
    })
}
