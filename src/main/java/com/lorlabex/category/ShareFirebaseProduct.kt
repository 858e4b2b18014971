/*
 * Builds a text message for a product, opens the system share chooser with it, and records the
 * share in the Firestore "shares" collection in the background. Each entry point reserves a
 * Firestore document id first, so the same id appears in the referral link and in the stored
 * record. Whether onSuccess runs depends only on the chooser launch. The record is written from an
 * IO coroutine whether or not the chooser opened. shareFirebaseProduct also posts a JSON copy of
 * the share to the backend's add_share.php.
 */
package com.lorlabex.category

import android.content.Context
import android.content.Intent
import android.widget.Toast
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.lorlabex.network.ApiClient
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

/**
 * Nullable product fields such as imageUrl, highlightText and redirectUrl are stored as empty
 * strings. An empty referralCode still yields a link, with an empty ref parameter.
 */
fun shareFirebaseProduct(
    context: Context,
    product: FirebaseProduct,
    referralCode: String = "",
    onSuccess: () -> Unit = {}
) {
    val db = FirebaseFirestore.getInstance()
    // document() with no argument only makes a reference with a fresh client-side id; nothing is
    // written until set runs in the coroutine below.
    val docRef = db.collection("shares").document()
    val shareId = docRef.id

    // Share record saved to Firestore
    val shareData = hashMapOf(
        "productId" to product.id,
        "productName" to product.name,
        "category" to product.category,
        "description" to product.description,
        "features" to product.features,
        "benefits" to product.benefits,
        "eligibility" to product.eligibility,
        "joiningFee" to product.joiningFee,
        "renewalFee" to product.renewalFee,
        "imageUrl" to (product.imageUrl ?: ""),
        "highlightText" to (product.highlightText ?: ""),
        "highlightColor" to (product.highlightColor ?: ""),
        "isFeatured" to product.isFeatured,
        "bankUrl" to (product.redirectUrl ?: ""),
        "shareLink" to (product.shareLink ?: ""),
        "referralCode" to referralCode,
        "partnerId" to "lorlabex_finance",
        "sharedAt" to FieldValue.serverTimestamp(),
        "status" to "active"
    )

    // Takes the first non-empty list among features, benefits and description, and bullets at most
    // three of its items. For example, features [A, B, C, D] gives "• A\n• B\n• C". If all three
    // lists are empty, the result is a lone "• ".
    val highlightsText =

        when {

            product.features.isNotEmpty() ->

                product.features

                    .take(3)

                    .joinToString(

                        prefix = "• ",

                        separator = "\n• "

                    )

            product.benefits.isNotEmpty() ->

                product.benefits

                    .take(3)

                    .joinToString(

                        prefix = "• ",

                        separator = "\n• "

                    )

            else ->

                "• ${product.description
                    .take(3)
                    .joinToString("\n• ")
                    }"
        }
    val shareUrl =
        "https://partner-portal.example/leads/" +
                "?ref=$referralCode" +
                "&share=$shareId" +
                "&partner=lorlabex"
    // Only featured products with non-blank highlightText get a tag line; otherwise this is just
    // the break between the category and the bullets.
    val highlightLine =
        if (product.isFeatured) {
            if (product.highlightText.isNullOrBlank()) "\n"
            else "\n🏷️ ${product.highlightText}\n"
        } else {
            "\n"
        }
    // Share message text
    val shareMessage = """
🎯 ${product.name}
📦 ${product.category}$highlightLine
$highlightsText

👉 Apply now through my referral link:
$shareUrl

✨ Quick approval | Secure process | Expert support
    """.trimIndent()
    val intent = Intent().apply {
        action = Intent.ACTION_SEND

        putExtra(
            Intent.EXTRA_TEXT,
            shareMessage
        )

        type = "text/plain"
    }

    try {

        context.startActivity(

            Intent.createChooser(
                intent,
                "Share via"
            )

        )

        // Runs once the chooser has started, which does not show whether the user actually sent
        // anything.
        onSuccess()

    } catch (e: Exception) {

        Toast.makeText(

            context,

            "Unable to open share menu: ${e.message}",

            Toast.LENGTH_SHORT

        ).show()

    }


    // A new scope is made per call, and nothing here cancels it when the caller goes away. It
    // starts even when the chooser failed to open.
    CoroutineScope(Dispatchers.IO).launch {
        // set returns a Task without waiting, so the post below does not wait for the write. This
        // catch only sees exceptions thrown while starting the write or during the post.
        try {
            // Save the share record to Firestore
            docRef.set(shareData)

            // Sync the share to the backend
            val featuresArray = if (product.features.isNotEmpty()) {
                product.features
            } else if (product.benefits.isNotEmpty()) {
                product.benefits
            } else if (product.description.isNotEmpty()) {
                product.description
            } else {
                emptyList<String>()
            }


            // Unlike the message, the payload carries the whole fallback list, not the first three
            // items. Its partnerId is "lorlabex", while the Firestore record stores
            // "lorlabex_finance".
            val payload = JSONObject().apply {

                put("id", shareId)

                put("productId", product.id)

                put("productName", product.name)

                put("category", product.category)

                put("description", listToJsonArray(product.description))
                put("imageUrl", product.imageUrl ?: "")

                put("bankUrl",
                    product.redirectUrl ?: "")

                put("referralCode", referralCode)

                put("partnerId", "lorlabex")

                put(

                    "features",

                    listToJsonArray(
                        featuresArray
                    )

                )

            }
            // baseUrl is concatenated as is, so it must end with a slash to reach add_share.php.
            val url = URL(ApiClient.baseUrl + "add_share.php")
            val connection = url.openConnection() as HttpURLConnection
            connection.requestMethod = "POST"
            connection.setRequestProperty("Content-Type", "application/json")
            connection.setRequestProperty("Accept", "application/json")
            // A connect or read taking over 8000 ms throws and is logged by the outer catch.
            connection.connectTimeout = 8000
            connection.readTimeout = 8000
            connection.doOutput = true
            connection.doInput = true

            val jsonString = payload.toString()
            // Kotlin's toByteArray encodes as UTF-8, and use closes the stream before the response
            // is read.
            connection.outputStream.use { os ->
                os.write(jsonString.toByteArray())
                os.flush()
            }

            val code = connection.responseCode
            // inputStream throws for error statuses, so the body then comes from errorStream; if
            // that is null, the response is an empty string.
            val response = try {
                connection.inputStream.bufferedReader().readText()
            } catch (e: Exception) {
                connection.errorStream?.bufferedReader()?.readText() ?: ""
            }

            connection.disconnect()

            android.util.Log.d("ShareSync", "add_share.php [$code] for shareId=$shareId | resp=$response")

        } catch (e: Exception) {

            android.util.Log.e("ShareSync", "Background share sync error: ${e.message}")

        }
    }
}


/**
 * Copies the strings in order into a new JSONArray; an empty list gives [].
 */
private fun listToJsonArray(list: List<String>): JSONArray {
    val array = JSONArray()
    for (item in list) {
        array.put(item)
    }
    return array
}

/**
 * Shares a product given as plain arguments, with a fixed non-empty referral code when none is
 * passed. It bullets at most three highlights, and an empty list gives a lone "• ". It only writes
 * the Firestore record, with no backend post.
 */
fun shareProduct(
    context: Context,
    productName: String,
    bankName: String,
    highlights: List<String>,
    productId: String,
    bankUrl: String,
    referralCode: String = "CK2026089",
    onSuccess: () -> Unit = {}
) {
    val db = FirebaseFirestore.getInstance()
    val docRef = db.collection("shares").document()
    val shareId = docRef.id

    val shareData = hashMapOf(
        "productId" to productId,
        "productName" to productName,
        "bankName" to bankName,
        "highlights" to highlights,
        "bankUrl" to bankUrl,
        "referralCode" to referralCode,
        "partnerId" to "lorlabex_finance",
        "sharedAt" to FieldValue.serverTimestamp(),
        "status" to "active"
    )

    val highlightsText =
        highlights
            .take(3)
            .joinToString(
                prefix = "• ",
                separator = "\n• "
            )

    val shareUrl =
        "https://partner-portal.example/leads/" +
                "?ref=$referralCode" +
                "&share=$shareId" +
                "&partner=lorlabex"

    val shareMessage = """
🎯 $productName by $bankName

$highlightsText

👉 Apply now through my referral link:
$shareUrl

✨ Quick approval | Secure process | Expert support
    """.trimIndent()

    val intent = Intent().apply {
        action = Intent.ACTION_SEND
        putExtra(
            Intent.EXTRA_TEXT,
            shareMessage
        )
        type = "text/plain"
    }

    try {

        context.startActivity(
            Intent.createChooser(
                intent,
                "Share via"
            )
        )

        onSuccess()

    } catch (e: Exception) {

        Toast.makeText(
            context,
            "Unable to open share menu: ${e.message}",
            Toast.LENGTH_SHORT
        ).show()

    }
    // As above, set is started without waiting, so the catch logs only errors thrown while
    // starting the write.
    CoroutineScope(Dispatchers.IO).launch {

        try {

            docRef.set(shareData)

        } catch (e: Exception) {

            android.util.Log.e(
                "ShareSync",
                "Legacy share save error: ${e.message}"
            )

        }

    }
    
}
