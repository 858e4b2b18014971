// Part of the backend stand-in (see Backend.kt): in-memory data and endpoints, not the real server.
package com.lorlabex.stub

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.lorlabex.network.ApiProductItem
import com.lorlabex.network.ApiResponse
import com.lorlabex.network.GetProductsResponse

/** get_products.php and add_share.php. */
fun productRoutes(): Map<String, (StubRequest) -> Any?> = mapOf(
    "get_products.php" to ::getProducts,
    "add_share.php" to ::addShare
)

/** A product of one partner, in the API's shape. */
class StubProduct(val partnerId: String, val item: ApiProductItem)

/** A share synced by the app: the JSON fields of add_share.php. */
class StubShare(
    val id: String,
    val productId: String,
    val productName: String,
    val category: String,
    val referralCode: String,
    val partnerId: String,
    val features: List<String>,
    val createdAt: String = now()
)

private val store get() = Backend.store

/** Reads products.json (beside this file, on the test class path): products with a partner_id each. */
fun loadProducts(): MutableList<StubProduct> {
    val text = StubProduct::class.java.getResource("products.json")!!.readText()
    return JsonParser.parseString(text).asJsonArray.mapTo(mutableListOf()) {
        val obj = it.asJsonObject
        StubProduct(obj["partner_id"].asString, Gson().fromJson(obj, ApiProductItem::class.java))
    }
}

/** All products of the partner, active or not, in the stored order; the app filters them. */
private fun getProducts(req: StubRequest): Any {
    val partnerId = req.require("partner_id")
    return GetProductsResponse(true, store.products.filter { it.partnerId == partnerId }.map { it.item })
}

private fun addShare(req: StubRequest): Any {
    val id = req.require("id")
    val productId = req.require("productId")
    if (store.products.none { it.item.id.toString() == productId }) return fail("Product not found")
    val features = req.json?.getAsJsonArray("features")?.map { it.asString } ?: emptyList()
    store.shares.removeAll { it.id == id }
    store.shares += StubShare(
        id, productId, req["productName"] ?: "", req["category"] ?: "", req["referralCode"] ?: "",
        req["partnerId"] ?: "", features
    )
    return ApiResponse(true, "Share saved")
}
