package com.lorlabex.category

import android.util.Log
import com.lorlabex.network.ApiClient
import com.lorlabex.network.ApiProductItem

object FirebaseProductRepository {

    suspend fun getProductsByCategory(categoryName: String): List<FirebaseProduct> {
        return try {
            Log.d("ProductRepo", "Fetching products for category: $categoryName")
            val response = ApiClient.apiService.getProducts("lorlabex_finance")
            // A failed response gives the same empty list as no matches.
            if (!response.isSuccessful) return emptyList()
            val allProducts = response.body()?.products?.map { apiProductToFirebaseProduct(it) } ?: emptyList()

            // Normalize so that spaces and hyphens compare equal to underscores
            val searchKey = categoryName.lowercase()
                .replace(" ", "_").replace("-", "_").trim()

            // Match active products on equal keys or when either key contains the other
            val products = allProducts.filter {
                val catKey = it.category.lowercase()
                    .replace(" ", "_").replace("-", "_").trim()
                // Containment lets "credit_cards" match category "credit_card" and the reverse. A
                // blank key on either side matches only an equal blank key.
                it.isActive && (catKey == searchKey || catKey.isNotEmpty() && searchKey.isNotEmpty() &&
                        (searchKey.contains(catKey) || catKey.contains(searchKey)))
            }
            Log.d("ProductRepo", "Found ${products.size} products for '$categoryName'")
            if (products.isEmpty()) {
                val cats = allProducts.map { it.category }.distinct()
                Log.w("ProductRepo", "Available: $cats")
            }
            products
        } catch (e: Exception) {
            Log.e("ProductRepo", "Error fetching products", e)
            emptyList()
        }
    }

    suspend fun getAllFeaturedProducts(): List<FirebaseProduct> {
        return try {
            val response = ApiClient.apiService.getProducts("lorlabex_finance")
            if (!response.isSuccessful) return emptyList()
            val allProducts = response.body()?.products ?: return emptyList()
            // Filtering before take(10) keeps up to ten active featured items, and only those are
            // converted.
            allProducts
                .filter { it.isActive == true && it.isFeatured == true }
                .take(10)
                .map { apiProductToFirebaseProduct(it) }
        } catch (e: Exception) {
            Log.e("ProductRepo", "Error fetching featured products", e)
            emptyList()
        }
    }

    /**
     * redirectUrl falls back to bank_url. An earnUpTo of "5000" becomes "Earn Upto ₹5000", while
     * "Earn 5%" is kept as it is.
     */
    private fun apiProductToFirebaseProduct(p: ApiProductItem): FirebaseProduct =
        FirebaseProduct(
            id = p.id.toString(), name = p.name ?: "", category = p.category ?: "",
            description = p.description ?: emptyList(), features = p.features ?: emptyList(),
            benefits = p.benefits ?: emptyList(), eligibility = p.eligibility ?: emptyList(),
            joiningFee = p.joiningFee ?: "Zero", renewalFee = p.renewalFee ?: "Zero",
            imageUrl = p.imageUrl ?: "",
            redirectUrl = p.redirectUrl ?: p.bankUrl ?: "",
            isActive = p.isActive == true, isFeatured = p.isFeatured == true,
            // Prefer the highlight text, otherwise build a badge from the earning amount
            highlightText = p.highlightText?.takeIf { it.isNotBlank() }
                ?: p.earnUpTo?.takeIf { it.isNotBlank() }?.let { if (it.lowercase().startsWith("earn")) it else "Earn Upto ₹$it" },
            highlightColor = p.highlightColor,
            earnUpTo = p.earnUpTo ?: "",
            order = 999999, requiresForm = true, partnerId = "lorlabex_finance",
            bank = p.bankName ?: ""
        )

    /**
     * The remainder is 0 to 9999 with no zero padding, so ...1234567 gives "CK20264567". Codes
     * repeat every ten seconds.
     */
    suspend fun generateAgentCode(): String = try {
        val timestamp = System.currentTimeMillis()
        "CK2026${timestamp % 10000}"
    } catch (e: Exception) {
        "CK2026" + (System.currentTimeMillis() % 1000)
    }
}
