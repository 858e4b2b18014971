// Part of the backend stand-in (see Backend.kt): in-memory data and endpoints, not the real server.
package com.lorlabex.stub

import com.lorlabex.network.ApiLead
import com.lorlabex.network.ApiLeadMessage
import com.lorlabex.network.ApiResponse
import com.lorlabex.network.GetLeadMessagesResponse
import com.lorlabex.network.GetLeadsResponse
import com.lorlabex.network.GetUnreadLeadMessagesCountResponse
import com.lorlabex.network.SendLeadMessageResponse
import com.lorlabex.network.UnreadLeadItem

/**
 * get_leads.php, upload_lead_proof.php, get_unread_lead_messages_count.php, get_lead_messages.php
 * and send_lead_message.php, over StubStore.leads and StubStore.leadMessages.
 */
fun leadRoutes(): Map<String, (StubRequest) -> Any?> = mapOf(
    "get_leads.php" to ::getLeads,
    "upload_lead_proof.php" to ::uploadLeadProof,
    "get_unread_lead_messages_count.php" to ::getUnreadCount,
    "get_lead_messages.php" to ::getLeadMessages,
    "send_lead_message.php" to ::sendLeadMessage
)

private val store get() = Backend.store

fun StubLead.toApi() = ApiLead(
    id, fullName, panCard, phone, email, pincode, productName, productCategory, status, createdAt, updatedAt,
    nextUpdate, expectedPayout, imageUrl, referralCode, referrerName, remark, remarkDescription, remarkCreatedAt,
    completionProofUrl, activationProofUrl, proofUploadedAt
)

fun StubLeadMessage.toApi() =
    ApiLeadMessage(id, leadId.toString(), senderType, senderId, message, imageUrl, if (isRead) 1 else 0, createdAt)

/** The user's leads, newest first. */
private fun getLeads(req: StubRequest): Any {
    val userId = req.require("user_id").toInt()
    val leads = store.leads.filter { it.userId == userId }.sortedByDescending { it.id }.map { it.toApi() }
    return GetLeadsResponse(true, leads, leads.size)
}

/** Saves the completion proof (required) and the activation proof (when sent) on the lead. */
private fun uploadLeadProof(req: StubRequest): Any {
    val lead = store.lead(req.int("lead_id")) ?: return fail("Lead not found")
    val completion = req.files["completion_proof"] ?: return fail("Completion proof is required")
    lead.completionProofUrl = store.saveFile(completion)
    req.files["activation_proof"]?.let { lead.activationProofUrl = store.saveFile(it) }
    lead.proofUploadedAt = now()
    lead.updatedAt = now()
    return ApiResponse(
        true, "Proofs uploaded successfully",
        completionProofUrl = lead.completionProofUrl, activationProofUrl = lead.activationProofUrl
    )
}

/**
 * Every lead of the user as a chat: its unread count (messages not from [role]'s side and not
 * read) and its last message; chats with the latest message first, then leads without messages.
 */
private fun getUnreadCount(req: StubRequest): Any {
    val userId = req.require("user_id").toInt()
    val role = req["role"] ?: "user"
    val chats = store.leads.filter { it.userId == userId }.map { lead ->
        val messages = store.leadMessages.filter { it.leadId == lead.id }
        val unread = messages.count { it.senderType != role && !it.isRead }
        val last = messages.maxByOrNull { it.id }
        Triple(lead, unread, last)
    }.sortedWith(compareByDescending<Triple<StubLead, Int, StubLeadMessage?>> { it.third?.id ?: 0 }.thenByDescending { it.first.id })
    val items = chats.map { (lead, unread, last) ->
        UnreadLeadItem(
            lead.id.toString(), lead.productName, lead.productCategory, unread,
            last?.message?.ifBlank { "Image" }, last?.createdAt
        )
    }
    return GetUnreadLeadMessagesCountResponse(true, items.sumOf { it.unreadCount }, items)
}

/** The lead's messages, oldest first; the other side's messages are marked read for the reader. */
private fun getLeadMessages(req: StubRequest): Any {
    val leadId = req.require("lead_id")
    val lead = store.lead(leadId.toIntOrNull()) ?: return GetLeadMessagesResponse(false, leadId)
    val readerType = req["reader_type"] ?: "user"
    val messages = store.leadMessages.filter { it.leadId == lead.id }.sortedBy { it.id }
    messages.filter { it.senderType != readerType }.forEach { it.isRead = true }
    return GetLeadMessagesResponse(true, leadId, messages.size, messages.map { it.toApi() })
}

/** Stores a message with its text, its image or both. */
private fun sendLeadMessage(req: StubRequest): Any {
    val lead = store.lead(req.int("lead_id")) ?: return fail("Lead not found")
    val text = req["message"].orEmpty().trim()
    val image = req.files["image"]
    if (text.isEmpty() && image == null) return fail("A message or an image is required")
    val message = store.addLeadMessage(
        lead.id, req.require("sender_type"), req.require("sender_id"), text, image?.let { store.saveFile(it) }
    )
    return SendLeadMessageResponse(true, "Message sent", message.toApi())
}
