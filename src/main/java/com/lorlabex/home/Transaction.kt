/*
 * Holds one transaction's fields; amount is a Double, while createdAt stays text.
 */
package com.lorlabex.home

data class Transaction(
    val id: String,
    val type: String,
    val amount: Double,
    val productName: String,
    val status: String,
    val createdAt: String
)
