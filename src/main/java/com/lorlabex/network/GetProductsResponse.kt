/*
 * Wraps a product list reply; products is null when the JSON lacks it.
 */
package com.lorlabex.network

data class GetProductsResponse(
    val status: Boolean,
    val products: List<ApiProductItem>? = null
)
