// Part of the backend stand-in (see Backend.kt): in-memory data and endpoints, not the real server.
package com.lorlabex.stub

import com.google.gson.Gson
import com.lorlabex.network.SubmitLeadResponse

/** submit_home_loan_mirror.php: the home-loan / LAP form's lead with its documents. */
fun homeLoanRoutes(): Map<String, (StubRequest) -> Any?> = mapOf(
    "submit_home_loan_mirror.php" to ::submitHomeLoanMirror
)

private val store get() = Backend.store

/**
 * Stores the lead under its user (user_id must name a known user; name and phone are required,
 * else a 400 answer), so get_leads.php lists it. Every sent file is saved; the lead's details JSON
 * holds all text parts as sent plus "documents", each part's name mapped to its file's URL.
 */
private fun submitHomeLoanMirror(req: StubRequest): Any {
    val user = store.user(req.int("user_id")) ?: throw IllegalArgumentException("User not found")
    val fullName = req.require("full_name")
    val phone = req.require("phone")
    val documents = req.files.mapValues { (_, file) -> store.saveFile(file) }
    val lead = store.addLead(user.id) {
        this.fullName = fullName
        this.phone = phone
        panCard = req["pan_number"] ?: ""
        email = req["email"] ?: ""
        pincode = req["pincode"] ?: ""
        productName = req["product_name"] ?: ""
        productCategory = req["product_category"] ?: ""
        referralCode = req["aff_number"]?.takeIf { it.isNotBlank() }
        details = Gson().toJson(req.fields + ("documents" to documents))
    }
    return SubmitLeadResponse(true, leadId = lead.id, message = "Lead submitted successfully")
}
