// Part of the backend stand-in (see Backend.kt): in-memory data and endpoints, not the real server.
package com.lorlabex.stub

import com.lorlabex.model.BankAccount
import com.lorlabex.network.ApiBanner
import com.lorlabex.network.ApiKycData

/** A partner account as the stand-in keeps it. */
class StubUser(
    val id: Int,
    var fullName: String,
    val email: String,
    val phone: String,
    val password: String,
    val agentCode: String,
    val referredBy: String?,
    var walletAmount: Double = 0.0,
    var totalEarnings: Double = 0.0,
    var withdrawn: Double = 0.0,
    var kycStatus: String = "NOT_STARTED",
    var isBlocked: Boolean = false,
    var fcmToken: String? = null,
    val createdAt: String = now()
)

/**
 * A wallet movement of a user, newest last in StubStore.transactions. type is "commission" or
 * "referral" (credits; a referral credit names the referred partner in fromUser) or "withdrawal"
 * (a debit); status is "pending", "completed" or "rejected".
 */
class StubTransaction(
    val id: Int,
    val userId: Int,
    val type: String,
    val amount: Double,
    val productName: String? = null,
    var status: String = "completed",
    val fromUser: String? = null,
    val createdAt: String = now()
)

/** A notification for one user. */
class StubNotification(
    val id: Int,
    val userId: Int,
    val title: String,
    val message: String,
    val type: String,
    var isRead: Boolean = false,
    val createdAt: String = now()
)

/** Everything the stand-in holds. A new store is empty. */
class StubStore {
    val users = mutableListOf<StubUser>()
    val files = mutableMapOf<String, StubFile>()
    val products = loadProducts()
    val shares = mutableListOf<StubShare>()
    val transactions = mutableListOf<StubTransaction>()
    /** The KYC submission of each user id. */
    val kyc = mutableMapOf<Int, ApiKycData>()
    val tickets = mutableListOf<StubTicket>()
    val notifications = mutableListOf<StubNotification>()
    val banners = mutableListOf<ApiBanner>()
    val bankAccounts = mutableListOf<BankAccount>()
    private var nextId = 1

    fun newId(): Int = nextId++

    fun user(id: Int?): StubUser? = users.firstOrNull { it.id == id }

    val leads = mutableListOf<StubLead>()
    val leadMessages = mutableListOf<StubLeadMessage>()
    fun lead(id: Int?): StubLead? = leads.firstOrNull { it.id == id }

    /** Adds a lead of [userId] under a new id; [fill] sets its other fields. */
    fun addLead(userId: Int, fill: StubLead.() -> Unit = {}): StubLead =
        StubLead(newId(), userId).apply(fill).also { leads += it }

    /** Adds an unread message to lead [leadId] under a new id. */
    fun addLeadMessage(leadId: Int, senderType: String, senderId: String, message: String, imageUrl: String? = null) =
        StubLeadMessage(newId(), leadId, senderType, senderId, message, imageUrl).also { leadMessages += it }

    /** Keeps an uploaded file and answers the URL it is served at. */
    fun saveFile(file: StubFile): String {
        val path = "${newId()}_${file.fileName.replace(Regex("[^A-Za-z0-9._-]"), "_")}"
        files[path] = file
        return Backend.fileUrl(path)
    }
}

/**
 * A lead as the stand-in keeps it: ApiLead's fields plus its owner, its product id and the form's
 * details JSON. Everything but id and userId has a default, so a route fills only what it gets.
 */
class StubLead(
    val id: Int,
    val userId: Int,
    var fullName: String = "",
    var panCard: String = "",
    var phone: String = "",
    var email: String = "",
    var pincode: String = "",
    var productId: String = "",
    var productName: String = "",
    var productCategory: String = "",
    var status: String = "pending",
    val createdAt: String = now(),
    var updatedAt: String = createdAt,
    var nextUpdate: String? = null,
    var expectedPayout: String? = null,
    var imageUrl: String? = null,
    var referralCode: String? = null,
    var referrerName: String? = null,
    var remark: String? = null,
    var remarkDescription: String? = null,
    var remarkCreatedAt: String? = null,
    var completionProofUrl: String? = null,
    var activationProofUrl: String? = null,
    var proofUploadedAt: String? = null,
    var details: String? = null
)

/** A chat message on a lead; senderType is "user" (the partner) or the team's side, e.g. "admin". */
class StubLeadMessage(
    val id: Int,
    val leadId: Int,
    val senderType: String,
    val senderId: String,
    val message: String,
    val imageUrl: String?,
    var isRead: Boolean = false,
    val createdAt: String = now()
)

fun now(): String = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US).format(java.util.Date())
