/*
 * Holds one transaction record, with amount as a Double and every other field as a string.
 */
package com.lorlabex.profilesection

data class TxRecord(
    val id: String,
    val type: String,
    val amount: Double,
    val productName: String,
    val status: String,
    val createdAt: String
)
