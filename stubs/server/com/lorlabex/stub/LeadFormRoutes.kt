// Part of the backend stand-in (see Backend.kt): in-memory data and endpoints, not the real server.
package com.lorlabex.stub

import com.lorlabex.network.SubmitLeadResponse
import com.lorlabex.network.UploadResponse

/** upload_lead_file.php and submit_lead.php: the lead forms' document uploads and leads. */
fun leadFormRoutes(): Map<String, (StubRequest) -> Any?> = mapOf(
    "upload_lead_file.php" to ::uploadLeadFile,
    "submit_lead.php" to ::submitLead
)

private val store get() = Backend.store

/** Keeps the multipart part "file" and answers the URL it is served at. */
private fun uploadLeadFile(req: StubRequest): Any {
    val file = req.files["file"] ?: return fail("No file uploaded")
    return UploadResponse(true, store.saveFile(file), "File uploaded")
}

/**
 * Stores the lead under its user (user_id must name a known user), with the form's details JSON
 * as sent, so get_leads.php lists it. Name, phone and product are required.
 */
private fun submitLead(req: StubRequest): Any {
    val user = store.user(req.int("user_id")) ?: return fail("User not found")
    val fullName = req.require("full_name")
    val phone = req.require("phone")
    val productId = req.require("product_id")
    val lead = store.addLead(user.id) {
        this.fullName = fullName
        this.phone = phone
        this.productId = productId
        panCard = req["pan_card"] ?: ""
        email = req["email"] ?: ""
        pincode = req["pincode"] ?: ""
        productName = req["product_name"] ?: ""
        productCategory = req["product_category"] ?: ""
        referralCode = req["referral_code"]
        details = req["details"]
    }
    return SubmitLeadResponse(true, leadId = lead.id, message = "Lead submitted successfully")
}
