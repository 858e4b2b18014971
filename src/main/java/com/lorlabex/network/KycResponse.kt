/*
 * Wraps a KYC reply that carries nothing but its boolean status flag.
 */
package com.lorlabex.network

data class KycResponse(
    val status: Boolean
)
