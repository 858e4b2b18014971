package com.lorlabex.network

// ================== GET TRANSACTIONS ==================
data class GetTransactionsResponse(
    val status: Boolean,
    val transactions: List<ApiTransaction>
)
